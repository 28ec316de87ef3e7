/*
 * Stand-in for the IPayNow pay plugin (an outside SDK that is not shipped here). It keeps the
 * loading dialog the SDK hands it and answers a pay call with a not-paid code ("02") unless a
 * test calls setPaid(true) ("00"); a call without pay info gets "03".
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.ProgressDialog;

public class IpaynowPlugin {
	private static ProgressDialog loading;
	private static boolean paid;

	public interface ResultListener {
		void onResult(String respCode, String respMsg);
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void setPayLoading(ProgressDialog dialog) {
		loading = dialog;
	}

	/** Answers on the main thread, closing the loading dialog first. */
	public static void pay(Activity activity, final String payInfo, final ResultListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				loading = null;
				if (payInfo == null || payInfo.length() == 0) {
					listener.onResult("03", "no pay info");
				} else if (paid) {
					listener.onResult("00", "paid");
				} else {
					listener.onResult("02", "not paid");
				}
			}
		});
	}
}
