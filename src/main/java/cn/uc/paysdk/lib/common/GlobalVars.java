/*
 * Process-wide SDK flags shared through static fields. saveState copies the four persisted flags
 * into a bundle and restoreState writes them back. handler and lastError are never part of that
 * bundle.
 */
package cn.uc.paysdk.lib.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK运行时的全局状态
 */
public class GlobalVars {
	/** 初始化是否成功 */
	public static boolean initialized = false;
	/** 鉴权状态，3为鉴权成功 */
	public static int authState = 0;
	/** 渠道类型 SELF/OTHER */
	public static String channelType = "OTHER";
	/** 运营商SDK短信支付是否可用 */
	public static boolean operatorSmsSupported = false;
	/** 主线程Handler */
	public static Handler handler = new Handler(Looper.getMainLooper());
	/** 最近一次网络请求的异常 */
	public static Exception lastError;

	public static Bundle saveState() {
		Bundle state = new Bundle();
		state.putBoolean("initialized", initialized);
		state.putInt("authState", authState);
		state.putString("channelType", channelType);
		state.putBoolean("operatorSmsSupported", operatorSmsSupported);
		return state;
	}

	public static void restoreState(Bundle state) {
		if (state != null) {
			initialized = state.getBoolean("initialized");
			authState = state.getInt("authState");
			// A missing channel type falls back to OTHER, the field's own default; the other keys
			// fall back to false or 0.
			channelType = state.getString("channelType", "OTHER");
			operatorSmsSupported = state.getBoolean("operatorSmsSupported");
		}
	}
}
