/*
 * Stand-in for the China Telecom billing SDK (outside SDK, not shipped here). pay fails with -200
 * before init, and otherwise cancels (not paid) unless a test calls setPaid(true).
 */
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

public class EgamePay {
	private static boolean initialized;
	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void init(Context context) {
		initialized = context != null;
	}

	public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
		if (!initialized) {
			listener.payFailed(params, -200);
		} else if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payCancel(params);
		}
	}
}
