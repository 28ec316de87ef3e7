/*
 * Exception that carries a numeric error code next to its message; the code is fixed when the
 * error is built.
 */
package cn.uc.paysdk.face.commons;

public class SDKError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int code;

	public SDKError(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
