/*
 * Callback that receives an integer result code together with a typed result.
 */
package cn.uc.paysdk.lib.common;

/**
 * 带结果码的回调
 */
public interface ActivityResultListener<T> {
	void onResult(int resultCode, T result);
}
