/*
 * Reads SIM details from TelephonyManager. Any exception gives false or an empty string instead of
 * escaping to the caller.
 */
package cn.uc.paysdk.config.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PackageInfoUtil {

	/** SIM卡就绪时可用运营商支付 */
	public static boolean isOperatorPayAvailable(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts. An absent, locked or unknown SIM returns false.
			return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	/** SIM卡序列号，读不到为"" */
	@SuppressWarnings({ "deprecation", "MissingPermission" })
	public static String getIccid(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSimSerialNumber may return null, which becomes an empty string like a thrown
			// exception does.
			String iccid = tm.getSimSerialNumber();
			return iccid == null ? "" : iccid;
		} catch (Exception e) {
			return "";
		}
	}
}
