/*
 * Listener the game implements: success brings a code and a Response, failure brings an SDKError.
 */
package cn.uc.paysdk.face.commons;

/**
 * 游戏实现的结果回调
 */
public interface SDKCallbackListener {
	void onSuccessful(int code, Response response);

	void onErrorResponse(SDKError error);
}
