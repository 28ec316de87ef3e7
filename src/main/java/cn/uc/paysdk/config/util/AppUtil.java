/*
 * Allows order sync only when an active network exists and reports itself connected. With no
 * active network it returns false.
 */
package cn.uc.paysdk.config.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtil {

	/** 有已连接的网络时才同步订单 */
	public static boolean isSyncAllowed(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
