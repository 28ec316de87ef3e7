/*
 * Holds one volatile flag telling whether the order service is stopped, so any thread reads the
 * latest value; the flag starts as true.
 */
package cn.uc.paysdk.lib.utils;

import android.app.Activity;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * 订单服务的运行状态
 */
public class ActivityUtils {
	private static final String TAG = "ActivityUtils";
	/** 服务未启动或已停止 */
	private static volatile boolean serviceStopped = true;

	/**
	 * The activity argument is not used; only the flag changes.
	 */
	public static void setServiceStopped(Activity activity, boolean stopped) {
		serviceStopped = stopped;
	}

	public static boolean isServiceStopped() {
		return serviceStopped;
	}

	public static void onServiceStarted(Activity activity) {
		Logs.stat(TAG, "StartService");
	}
}
