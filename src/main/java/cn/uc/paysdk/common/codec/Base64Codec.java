/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded text has no line breaks, and decoding uses
 * the same flag.
 */
package cn.uc.paysdk.common.codec;

import android.util.Base64;

/**
 * 不换行的Base64编解码
 */
public class Base64Codec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.NO_WRAP);
	}
}
