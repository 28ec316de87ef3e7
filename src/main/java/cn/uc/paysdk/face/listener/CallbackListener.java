/*
 * Generic callback that is untyped in practice: T and D appear nowhere in the signature, so
 * callers cast both data and result.
 */
package cn.uc.paysdk.face.listener;

/**
 * 通用回调，T为返回值类型，D为数据类型
 */
public interface CallbackListener<T, D> {
	Object callback(int type, Object data);
}
