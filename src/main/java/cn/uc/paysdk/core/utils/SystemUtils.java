/*
 * Uses the package manager to check whether WeChat and the flavor's pay plugin are installed and
 * whether WeChat is new enough. init stores a static context that the no-argument checks use until
 * release clears it.
 */
package cn.uc.paysdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.uc.paysdk.config.SdkConfig;

/**
 * 微信及微信支付插件的安装状态。
 */
public class SystemUtils {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/** 支持应用内支付的最低微信versionCode（本SDK取定的下限，低于它提示升级）。 */
	public static final int MIN_WECHAT_PAY_VERSION_CODE = 355;

	/** WechatServiceConnection绑定的微信支付插件包名前缀，按flavor加".pp"或".jy"。 */
	private static final String PLUGIN_PACKAGE = "cn.uc.paysdk.security.plugin";

	private static Context context;
	private static Bundle config;

	public static void init(Context context, Bundle config) {
		SystemUtils.context = context;
		SystemUtils.config = config;
	}

	public static void release() {
		// After release, the no-argument checks treat WeChat as absent: isWeChatPaySupported and
		// needUpgrade return false, and needsWeChatTip returns true.
		context = null;
		config = null;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			// Flag 0 asks for basic package info, which includes versionCode. A missing package
			// throws NameNotFoundException, which becomes null here.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isWeChatInstalled(Context context) {
		return context != null && getPackageInfo(context, WECHAT_PACKAGE) != null;
	}

	public static boolean isWeChatPaySupported() {
		return isWeChatInstalled(context);
	}

	/** 已安装的微信版本低于支持支付的版本。 */
	public static boolean needUpgrade() {
		PackageInfo info = context == null ? null : getPackageInfo(context, WECHAT_PACKAGE);
		// A missing package counts as needing no upgrade; only an installed package below the
		// minimum returns true.
		return info != null && info.versionCode < MIN_WECHAT_PAY_VERSION_CODE;
	}

	public static boolean needsWeChatTip() {
		// True when WeChat is absent or too old, e.g. versionCode 300 is below 355 and needs the
		// tip.
		return !isWeChatInstalled(context) || needUpgrade();
	}

	public static boolean hasWeChatPlugin(Context context) {
		// Appends ".pp" for the pp flavor, ignoring case, and ".jy" for any other.
		String pkg = PLUGIN_PACKAGE + (SdkConfig.flavor.equalsIgnoreCase("pp") ? ".pp" : ".jy");
		return context != null && getPackageInfo(context, pkg) != null;
	}
}
