/*
 * Starts a payment through IpaynowPlugin and rebroadcasts its result code and message as an intent
 * with the WeChat pay result action.
 */
package cn.uc.paysdk.core.wxpay;

import android.app.Activity;
import android.content.Intent;

import cn.uc.paysdk.lib.logger.Logs;

import com.ipaynow.plugin.api.IpaynowPlugin;

/**
 * 通过现在支付插件发起微信支付，结果以微信支付结果广播发出
 */
public class NowWechatLauncher {
	private static final String TAG = "NowWechatLauncher";
	private static final String ACTION_WX_PAY_RESULT = "cn.uc.paysdk.core.wxapi.WXPayBroadcast";

	public static void start(final Activity activity, String payInfo) {
		Logs.d(TAG, "start ipaynow pay");
		IpaynowPlugin.pay(activity, payInfo, new IpaynowPlugin.ResultListener() {
			@Override
			public void onResult(String respCode, String respMsg) {
				Logs.d(TAG, "ipaynow result:" + respCode + " " + respMsg);
				// The result travels only as this broadcast. A receiver registered for the action
				// reads wechat_errcode and wechat_errstr, and nothing is returned to the caller of
				// start.
				Intent intent = new Intent(ACTION_WX_PAY_RESULT);
				intent.putExtra("wechat_errcode", respCode);
				intent.putExtra("wechat_errstr", respMsg);
				activity.sendBroadcast(intent);
			}
		});
	}
}
