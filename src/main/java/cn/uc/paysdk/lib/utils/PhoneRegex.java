/*
 * Keeps one regex per operator, set at runtime, and checks phone numbers against it.
 */
package cn.uc.paysdk.lib.utils;

import android.text.TextUtils;

import java.util.EnumMap;
import java.util.regex.Pattern;

/**
 * 服务器下发的各运营商手机号正则
 */
public class PhoneRegex {
	public enum Operator {
		CM, CU, CT
	}

	private static final EnumMap<Operator, String> regexes = new EnumMap<Operator, String>(Operator.class);

	public static void setRegex(Operator operator, String regex) {
		regexes.put(operator, regex);
	}

	/**
	 * @return 手机号是否符合该运营商的正则，没有正则时为true
	 */
	public static boolean matches(Operator operator, String phone) {
		String regex = regexes.get(operator);
		if (TextUtils.isEmpty(regex)) {
			return true;
		}
		// The whole number must match, not just part of it. A null phone fails, but a missing or
		// empty regex accepts any input, null included. The pattern is compiled again on every
		// call.
		return phone != null && Pattern.compile(regex).matcher(phone).matches();
	}
}
