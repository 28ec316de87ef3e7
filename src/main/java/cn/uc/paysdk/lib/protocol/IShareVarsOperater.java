/*
 * Read-only accessors that other modules use for shared values. Each getter returns the current
 * SdkConfig static field at call time, so a value set later is seen by the next call. Nothing is
 * cached here.
 */
package cn.uc.paysdk.lib.protocol;

import android.content.Context;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.lib.utils.ActivityUtils;

/**
 * 各模块共用变量的读取入口
 */
public class IShareVarsOperater {
	public static String getGAME_ID() {
		return SdkConfig.gameId;
	}

	public static String getGAME_BIZ_ID() {
		return SdkConfig.bizId;
	}

	public static String getAPP_VERSION_CODE() {
		return SdkConfig.versionCode;
	}

	public static String getGAME_SDK_VER() {
		return SdkConfig.gameSdkVersion;
	}

	public static String getSDK_VERSION() {
		return SdkConfig.sdkVersion;
	}

	public static String getCHANNEL_ID() {
		return SdkConfig.channelId;
	}

	public static String getSIM_OPERATOR() {
		return SdkConfig.operatorConfig;
	}

	public static String getPHONE_NUMBER() {
		return SdkConfig.phoneNumber;
	}

	public static String getPHONE_IMSI() {
		return SdkConfig.networkOperator;
	}

	public static String getEQUIPMENT_IMEI() {
		return SdkConfig.deviceId;
	}

	public static String getUSER_ID() {
		return SdkConfig.userId;
	}

	public static String getPRIVATE_KEY() {
		return SdkConfig.rsaPrivateKey;
	}

	public static String getPUBLIC_KEY() {
		return SdkConfig.rsaPublicKey;
	}

	public static Context getGlobalContext() {
		return SdkConfig.appContext;
	}

	/**
	 * Returns the ActivityUtils flag, which is true before the service has ever been started.
	 */
	public static boolean isServiceDestroy() {
		return ActivityUtils.isServiceStopped();
	}
}
