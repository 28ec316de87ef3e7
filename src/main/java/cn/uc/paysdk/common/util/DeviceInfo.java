/*
 * Reads device details from system services. A null result or any exception, such as a missing
 * permission, becomes an empty string, so callers never get null.
 */
package cn.uc.paysdk.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息，读不到时为""
 */
public class DeviceInfo {

	@SuppressWarnings("MissingPermission")
	public static String getImsi(Context context) {
		try {
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context context) {
		try {
			// WifiManager is taken from the application context. If there is no connection info,
			// the call throws and the catch returns an empty string.
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getModel(Context context) {
		return Build.MODEL == null ? "" : Build.MODEL;
	}
}
