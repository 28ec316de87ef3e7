/*
 * Single-method callback that receives one result of type T; nothing limits T to Boolean.
 */
package cn.uc.paysdk.lib.callback;

/**
 * 结果回调
 */
public interface BooleanCallback<T> {
	void onResult(T result);
}
