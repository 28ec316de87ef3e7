/*
 * Turns an error name from a server reply into a numeric SDK code, ignoring case. For example
 * "invalid_sign" gives -9, "DUPLICATE_TRADE_ID" gives 4108, and any unlisted name gives 0.
 */
package cn.uc.paysdk.core.model;

public class ErrorCodeMapper {

	/**
	 * error must not be null, since the first comparison calls a method on it.
	 */
	public static int toErrorCode(String error) {
		if (error.equalsIgnoreCase("SYSTEM_ERROR")) {
			return -1;
		} else if (error.equalsIgnoreCase("INVALID_REQUEST_IP")) {
			return -2;
		} else if (error.equalsIgnoreCase("INVALID_REQUEST_PARAM")) {
			return -3;
		} else if (error.equalsIgnoreCase("INVALID_SERVICE")) {
			return -4;
		} else if (error.equalsIgnoreCase("INVALID_VERSION")) {
			return -5;
		} else if (error.equalsIgnoreCase("INVALID_APP")) {
			return -6;
		} else if (error.equalsIgnoreCase("INVALID_OPEN_INFO")) {
			return -7;
		} else if (error.equalsIgnoreCase("INVALID_SIGN")) {
			return -9;
		} else if (error.equalsIgnoreCase("INVALID_SECURE_MODE")) {
			return -8;
		} else if (error.equalsIgnoreCase("INVALID_GAME_ID")) {
			return 4107;
		} else if (error.equalsIgnoreCase("PARTNER_ERROR")) {
			return -10;
		} else if (error.equalsIgnoreCase("DUPLICATE_TRADE_ID")) {
			return 4108;
		} else {
			return 0;
		}
	}
}
