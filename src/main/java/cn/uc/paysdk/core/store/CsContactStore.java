/*
 * Saves and reads the customer service contact in the shared cn.uc.paysdk preferences file, giving
 * an empty string until one is saved. Other stores use the same file, so its key must stay
 * distinct.
 */
package cn.uc.paysdk.core.store;

import android.content.Context;

/**
 * 保存服务器下发的客服联系方式
 */
public class CsContactStore {
	private static final String PREFS = "cn.uc.paysdk";
	private static final String KEY = "cs_contact";

	public static void save(Context context, String contact) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, contact).apply();
	}

	public static String get(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
