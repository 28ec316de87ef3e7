/*
 * Holds process-wide static configuration. init first checks the game's Bundle, then copies its
 * values into static fields and fills the device fields through readDevice and DeviceInfo. Every
 * string field starts as an empty string, and a failed device read leaves it empty, so readers
 * never see null there. Nothing is synchronized, so init must finish before other code reads these
 * fields. A second init overwrites every field except appContext.
 */
package cn.uc.paysdk.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.uc.paysdk.common.util.DeviceInfo;
import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.crypto.StringEncoder;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * SDK的配置：游戏传入的初始化参数和设备信息。字符串字段初始为""，读不到的设备信息也为""
 */
public class SdkConfig {
	public static Context appContext;
	public static Activity activity;
	public static Context context;
	/** 初始化参数 */
	public static Bundle systemConfig;

	public static String gameId = "";
	public static String bizId = "";
	public static String channelId = "";
	public static String userId = "";
	public static String gameSdkVersion = "";
	public static String sdkVersion = CoreDispatcher.VERSION;
	public static String versionCode = "";
	public static String rsaPrivateKey = "";
	public static String rsaPublicKey = "";
	/** SIM卡运营商(MCC+MNC) */
	public static String operatorConfig = "";
	public static String phoneNumber = "";
	public static String deviceId = "";
	public static String imei = "";
	public static String signatureMd5 = "";
	public static String networkOperator = "";
	public static String macAddress = "";
	/** 当前网络类型 */
	public static String channelInfo = "";
	public static String osName = "Android";
	public static String osVersion = "";
	public static String flavor = "jy";

	/**
	 * init checks these keys before anything else. Any missing or empty value returns an error
	 * before a single field changes.
	 */
	private static final String[] REQUIRED_KEYS = { "game_id", "private_key", "public_key" };

	/**
	 * 检查并读取初始化参数
	 * 
	 * @return 缺少必填参数时返回错误，否则返回null
	 */
	public static SDKError init(Context ctx, Bundle bundle) {
		// Example: for a Bundle without "public_key", game_id and private_key pass, and the error
		// names public_key. The earlier static state stays as it was.
		for (String key : REQUIRED_KEYS) {
			if (TextUtils.isEmpty(bundle.getString(key))) {
				return new SDKError("初始化参数" + key + "不能为空", ErrorCodes.ERROR_CODE_6023);
			}
		}
		context = ctx;
		// appContext is set only once. A later init with a different context keeps the first
		// application context.
		if (appContext == null) {
			appContext = ctx.getApplicationContext();
		}
		systemConfig = bundle;
		gameId = bundle.getString("game_id");
		rsaPrivateKey = bundle.getString("private_key");
		rsaPublicKey = bundle.getString("public_key");
		// Optional keys fall back to an empty string when missing, which keeps the rule that these
		// fields are never null.
		bizId = bundle.getString("biz_id", "");
		channelId = bundle.getString("channel_id", "");
		userId = bundle.getString("user_id", "");
		gameSdkVersion = bundle.getString("game_sdk_ver", "");
		osVersion = Build.VERSION.RELEASE;

		// Each index picks one source in readDevice's switch. The index-to-field pairing here must
		// match that switch.
		operatorConfig = readDevice(ctx, 0);
		phoneNumber = readDevice(ctx, 1);
		deviceId = readDevice(ctx, 2);
		imei = readDevice(ctx, 3);
		networkOperator = readDevice(ctx, 4);
		channelInfo = readDevice(ctx, 5);
		versionCode = readDevice(ctx, 6);
		signatureMd5 = readDevice(ctx, 7);
		macAddress = DeviceInfo.getMacAddress(ctx);
		return null;
	}

	/**
	 * Returns the value picked by what (0 to 7) as text. An index outside that range leaves value
	 * null and gives an empty string. Catching Throwable turns missing permissions, a missing
	 * service, no active network, or an API-level error such as getImei on older systems into an
	 * empty string.
	 */
	@SuppressWarnings({ "deprecation", "MissingPermission" })
	private static String readDevice(Context ctx, int what) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			PackageManager pm = ctx.getPackageManager();
			Object value = null;
			switch (what) {
			case 0:
				value = tm.getSimOperator();
				break;
			case 1:
				value = tm.getLine1Number();
				break;
			case 2:
				value = tm.getDeviceId();
				break;
			case 3:
				value = tm.getImei();
				break;
			case 4:
				value = tm.getNetworkOperator();
				break;
			case 5:
				// getActiveNetworkInfo returns null when no network is active. The
				// NullPointerException that follows is caught, so the field becomes empty.
				value = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo().getTypeName();
				break;
			case 6:
				// versionCode is an int and becomes text through the final toString.
				value = pm.getPackageInfo(ctx.getPackageName(), 0).versionCode;
				break;
			case 7:
				// Passes the character form of the first signature to StringEncoder.md5.
				value = StringEncoder.md5(pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES)
						.signatures[0].toCharsString());
				break;
			}
			return value == null ? "" : value.toString();
		} catch (Throwable t) {
			return "";
		}
	}
}
