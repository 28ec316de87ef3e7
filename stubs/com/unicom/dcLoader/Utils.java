/*
 * Stand-in for the China Unicom billing SDK (outside SDK, not shipped here). pay answers
 * PayResult(paycode, 3, 0, msg) (cancelled, not paid) unless a test calls setPaid(true), then 1.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	private static final Utils INSTANCE = new Utils();
	private static boolean paid;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int resultcode, int type, String errorinfo);
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		if (paid) {
			listener.PayResult(paycode, 1, 0, "success");
		} else {
			listener.PayResult(paycode, 3, 0, "cancelled");
		}
	}
}
