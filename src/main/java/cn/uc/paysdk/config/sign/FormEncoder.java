/*
 * Serializes a map into key=value pairs joined by & in ascending key order. Only the values are
 * URL-encoded as UTF-8, and null values are written as empty strings. Unlike the sign string, it
 * keeps every entry.
 */
package cn.uc.paysdk.config.sign;

import java.util.Map;
import java.util.TreeMap;

/**
 * 表单编码：按参数名排序，值URL编码(UTF-8)，以k=v&k=v拼接。用作POST内容和响应验签的原文
 */
public class FormEncoder {
	public static String encode(Map<String, ?> data) {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(data).entrySet()) {
			if (result.length() > 0) {
				result.append('&');
			}
			Object value = entry.getValue();
			result.append(entry.getKey()).append('=').append(SecureMode.urlEncode(value == null ? "" : value.toString()));
		}
		return result.toString();
	}
}
