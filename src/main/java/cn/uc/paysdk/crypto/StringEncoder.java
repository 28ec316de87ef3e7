/*
 * Converts between strings and UTF-8 bytes and hashes strings with MD5.
 */
package cn.uc.paysdk.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串与UTF-8字节的转换，MD5摘要
 */
public class StringEncoder {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(byte[] data) {
		// Invalid UTF-8 sequences are replaced with the replacement character rather than
		// throwing.
		return new String(data, UTF8);
	}

	public static byte[] toBytes(String s) {
		return s.getBytes(UTF8);
	}

	/**
	 * @return 小写十六进制的MD5
	 */
	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(toBytes(s))) {
				// For a byte, %02x adds 256 to negative values, so -1 prints as ff and 10 as 0a.
				// The 16 digest bytes always give 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path should not be reached.
			throw new IllegalStateException(e);
		}
	}
}
