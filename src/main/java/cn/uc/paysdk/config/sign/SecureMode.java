/*
 * Builds the text to be signed from request parameters. It also provides the UTF-8 URL encoder
 * that FormEncoder shares.
 */
package cn.uc.paysdk.config.sign;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名模式及待签名串的组装
 */
public class SecureMode {
	public static final String RSA = "RSA";

	/**
	 * 按参数名排序，去掉sign、excludedKey和空值，以k=v&k=v拼接
	 */
	public static String buildSignString(Map<String, ?> params, String excludedKey, boolean urlEncode) {
		StringBuilder result = new StringBuilder();
		// The TreeMap copy fixes ascending key order. Entries named sign, the excludedKey and
		// empty or null values are skipped. For example, {b=2, sign=x, a=1, c=""} gives a=1&b=2.
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue() == null ? "" : entry.getValue().toString();
			if ("sign".equals(key) || key.equals(excludedKey) || TextUtils.isEmpty(value)) {
				continue;
			}
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(key).append('=').append(urlEncode ? urlEncode(value) : value);
		}
		return result.toString();
	}

	static String urlEncode(String value) {
		try {
			// URLEncoder turns a space into + and non-ASCII characters into %XX bytes. UTF-8 is
			// always supported on Java platforms, so the IllegalStateException is not expected to
			// occur.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
