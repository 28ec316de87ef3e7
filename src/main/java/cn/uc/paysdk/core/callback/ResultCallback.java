/*
 * The callback takes a variable argument list, so each caller decides what payload it passes.
 */
package cn.uc.paysdk.core.callback;

/**
 * 异步请求的结果回调
 */
public interface ResultCallback {
	void onResult(Object... payload);
}
