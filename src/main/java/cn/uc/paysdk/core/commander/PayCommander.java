/*
 * Gates payment commands on GlobalVars.initialized. Before initialization it reports error 4095 to
 * the listener, if there is one, and returns a bundle with status -1. Once initialized, it stores
 * the activity in SdkConfig. For Pay it registers the listener and passes the bundle to
 * PayCtrl.handlePayRequest. It returns null on this path, and other commands do nothing.
 */
package cn.uc.paysdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;

public class PayCommander implements ICall {

	/**
	 * 日記Tag
	 */
	private static final String LOG_TAG = "PayCommander";

	@Override
	public Bundle call(Commands command, Bundle bundle, Activity context,
			SDKCallbackListener listener) {
		Bundle result = new Bundle();
		if (!GlobalVars.initialized) {
			Logs.w(LOG_TAG, "尚未初始化，不能调用支付功能");
			if (listener != null) {
				listener.onErrorResponse(new SDKError(
						"Has not been initialized",
						4095));
			}
			result.putInt("status", -1);
			return result;
		}
		// Stored so that PayCtrl, which uses SdkConfig.activity as its context, works on the
		// activity of the current call.
		SdkConfig.activity = context;
		switch (command) {
		case Pay:
			UCCallbackListenersSets.setPayListener(listener);
			PayCtrl.handlePayRequest(bundle);
			Logs.stat(LOG_TAG, "StartPay");
			break;
		default:
			break;
		}
		return null;
	}
}
