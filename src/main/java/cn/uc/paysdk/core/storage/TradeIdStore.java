/*
 * Saves and reads one string in shared preferences under key phone. getTradeId returns an empty
 * string when nothing was saved. apply writes to disk asynchronously, but later reads in the same
 * process already see the new value.
 */
package cn.uc.paysdk.core.storage;

import android.content.Context;

/**
 * 保存用户最近一次支付使用的手机号
 */
public class TradeIdStore {
	private static final String PREFS = "cn.uc.paysdk";
	private static final String KEY = "phone";

	public static void saveTradeId(Context context, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, value).apply();
	}

	public static String getTradeId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
