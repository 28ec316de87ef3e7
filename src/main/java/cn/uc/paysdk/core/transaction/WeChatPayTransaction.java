/*
 * Runs one WeChat payment. On a background thread it asks the gateway to create an order, stores
 * the returned trade id locally and registers a broadcast receiver. It then passes the pay info to
 * NowWechatLauncher or, for the plain WeChat channel, to WechatServiceManager. The result comes
 * back as a broadcast. Success, or a 30-second timeout on the main looper, puts the trade id on
 * PendingOrderQueues.longPollOrders at most once, guarded by queuedForQuery, and reports code 3.
 * Failures report code 1. releaseReceiver undoes the receiver, the service and the pending
 * timeout, and stop calls it.
 */
package cn.uc.paysdk.core.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.wechat.WechatServiceManager;
import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.model.PayChannel;
import cn.uc.paysdk.core.order.GatewayService;
import cn.uc.paysdk.core.order.WechatOrderRequest;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.core.pay.PaymentData;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.core.wxpay.NowWechatLauncher;
import cn.uc.paysdk.core.wxpay.WechatPayRequest;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信支付
 */
public class WeChatPayTransaction extends PayProcessor {

	private static final String TAG = "WeChatTransaction";
	/**
	 * Set by the WXPayReceiver constructor, not by startPay, so queryRunnable sees a callback only
	 * after registerReceiver has run.
	 */
	private PayCallback callback = null;
	/**
	 * Static, so every instance shares it, and each constructor overwrites it with
	 * paymentData.getExtra(). The receiver, releaseReceiver and startPay all branch on it.
	 */
	private static String payChannel;

	/**
	 * Empty until startPay copies the gateway's trade_id into it. Both the timeout and the
	 * broadcast enqueue this value.
	 */
	private String tradeId = "";

	private static final String ACTION_WX_PAY_RESULT = "cn.uc.paysdk.core.wxapi.WXPayBroadcast";
	private static final String EXTRA_WX_ERR_STR = "wechat_errstr";
	private static final String EXTRA_WX_ERR_CODE = "wechat_errcode";
	private WXPayReceiver wxPayReceiver;
	private Handler delayHandler;

	/**
	 * 是否已经加入过查询队列
	 */
	private boolean queuedForQuery = false;
	/**
	 * 延迟30秒查询
	 */
	private static final int QUERY_DELAY_MS = 30 * 1000;
	/**
	 * Posted QUERY_DELAY_MS after the WeChat request. If no broadcast has queued the order within
	 * 30 seconds, it queues it anyway.
	 */
	private Runnable queryRunnable = new Runnable() {
		public void run() {
			if (!queuedForQuery) {
				enqueueQuery(callback, tradeId);
			}
		}
	};

	public WeChatPayTransaction(Context context, PaymentData paymentData) {
		super(context, paymentData);
		// Replaces the shared static channel for every instance, not just this one.
		payChannel = paymentData.getExtra();
	}

	/**
	 * Copies seven fields with optString, so missing keys become empty strings. A null JSON gives
	 * a request with none of these fields set.
	 */
	private WechatPayRequest buildPayReq(JSONObject payInfoJson) {
		WechatPayRequest req = new WechatPayRequest();
		if (payInfoJson != null) {
			req.appId = payInfoJson.optString("app_id");
			req.partnerId = payInfoJson.optString("partner_id");
			req.prepayId = payInfoJson.optString("prepay_id");
			req.packageValue = payInfoJson.optString("package_value");
			req.nonceStr = payInfoJson.optString("nonce_str");
			req.timestamp = payInfoJson.optString("timestamp");
			req.sign = payInfoJson.optString("sign");
		}
		return req;
	}

	/**
	 * The receiver is unregistered only while the field is non-null and is then cleared, so repeat
	 * calls skip it. The service release happens only for the WECHAT channel, and any exception is
	 * swallowed.
	 */
	private void releaseReceiver(Context context) {
		try {
			if (context != null) {
				if (wxPayReceiver != null) {
					context.unregisterReceiver(wxPayReceiver);
					wxPayReceiver = null;
				}
			}
			if (payChannel.equals(PayChannel.WECHAT.getCode())) {
				WechatServiceManager.INSTANCE.release(context);
			}
			if (delayHandler != null) {
				// Cancels the 30-second timeout so a released transaction does not enqueue later.
				delayHandler.removeCallbacks(queryRunnable);
			}

		} catch (Exception e) {
		}
	}

	private void registerReceiver(Context context, PayCallback callback) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_WX_PAY_RESULT);
		// Constructing the receiver also stores callback in the outer field.
		wxPayReceiver = new WXPayReceiver(callback);
		context.registerReceiver(wxPayReceiver, filter);
	}

	private class WXPayReceiver extends BroadcastReceiver {

		public WXPayReceiver(PayCallback callback) {
			WeChatPayTransaction.this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logs.d(TAG, "WechatPayReceiver:onReceive getAction = "
					+ intent.getAction());
			String resultText = "Fail";
			if (intent.getAction().equals(ACTION_WX_PAY_RESULT)) {
				boolean payResult = false;
				String errStr = intent.getStringExtra(EXTRA_WX_ERR_STR);
				String errCode = "";
				// The channels report results differently. WECHAT sends an int where 0 is success
				// and a missing extra reads as -1, so it fails. NOW_WECHAT_SDK sends a string
				// where "00" is success.
				if (payChannel.equals(PayChannel.WECHAT.getCode())) {
					errCode = "" + intent.getIntExtra(EXTRA_WX_ERR_CODE, -1);
					if (errCode.equals("0")) {
						payResult = true;
					}
				} else if (payChannel.equals(PayChannel.NOW_WECHAT_SDK.getCode())) {
					errCode = intent
							.getStringExtra(EXTRA_WX_ERR_CODE);
					if (errCode.equals("00")) {
						payResult = true;
					}
				}
				if (payResult) {
					resultText = "Succ";
					if (!queuedForQuery) {
						// 如果前面没有加入同步
						if (delayHandler != null) {
							// 取消呼起30秒超时同步
							delayHandler.removeCallbacks(queryRunnable);
						}
						// 加入同步查询站队列
						enqueueQuery(callback, tradeId);
					}
				} else {
					Logs.e(TAG, ErrorCodes.ERROR_CODE_6022, "支付失败, 通知CP, 微信返回码"
							+ errCode + ";orderId:"
							+ paymentData.getSessionToken() + "errMsg ="
							+ errStr);
					// startPay overwrote paymentData's app id with the trade id, so the trade id
					// is what gets passed here.
					OrderResponseChecker.check(SdkConfig.context,
							paymentData.getAppId(), paymentData.getAmount());
					if (callback != null) {
						callback.onPayResult(1, null);
					}
				}
				Logs.stat(TAG, "WXSDKPayResult", "oid=" + tradeId + "&rs="
						+ resultText);

				// Unregisters after the first result, so later broadcasts with this action are not
				// handled by this transaction.
				releaseReceiver(context);
			}
		}
	}

	/**
	 * 将该订单加入查询队列
	 */
	private void enqueueQuery(PayCallback callback, String tradeId) {
		try {
			HashMap<String, JSONObject> orderMap = new HashMap<String, JSONObject>();
			JSONObject orderInfo = new JSONObject();
			// Each queued entry is a one-key map from trade id to a status object whose isQuery
			// starts false.
			orderInfo.put("isQuery", false);
			orderMap.put(tradeId, orderInfo);
			PendingOrderQueues.longPollOrders.add(orderMap);
			// Set before the callback so a later timeout or broadcast sees the order as already
			// queued.
			queuedForQuery = true;
			if (callback != null) {
				// Code 3 means the order was queued, which also happens on timeout, not that
				// payment was confirmed.
				callback.onPayResult(3, null);
			}
		} catch (Exception e) {
			// Logging is wrapped in its own try so a failure there still reaches the code-1
			// callback.
			try {
				Logs.e(TAG, ErrorCodes.ERROR_CODE_6008, "订单：" + tradeId + " 加入查询队列时除错，原因："
						+ e.getMessage());
			} catch (Exception ex1) {
				Logs.d(TAG, "订单加入查询队列时除错,输出错误日志时除错，原因：" + ex1.getMessage());
			}
			if (callback != null) {
				callback.onPayResult(1, null);
			}
		}
	}

	@Override
	public void stop() {
		Logs.d(TAG, "stop:unregister");
		releaseReceiver(context);
	}

	@Override
	public void startPay(final PayCallback callback) {
		// Order creation runs off the calling thread. Callbacks come from this thread or from the
		// main thread through the receiver or timeout.
		BackgroundExecutor.execute(new Runnable() {
			public void run() {

				Logs.d(TAG, "开始创建订单[orderId:"
						+ paymentData.getSessionToken() + "]");
				WechatOrderRequest request = new WechatOrderRequest(
						paymentData, payChannel);
				JSONObject json = GatewayService.request(
						SdkConfig.context, request);
				// Success needs a non-empty pay_info, so a null response or a missing pay_info
				// takes the failure branch.
				if (json != null && !TextUtils.isEmpty(json.optString("pay_info"))) {
					Logs.d(TAG, "创建订单成功[orderId:"
							+ paymentData.getSessionToken() + "]");
					String targetTradeId = json.optString("trade_id");
					String orderTime = json.optString("order_time");
					String payInfo = json.optString("pay_info");
					tradeId = targetTradeId;
					// From here on paymentData's app id holds the trade id, and the receiver's
					// failure path relies on that.
					paymentData.setAppId(targetTradeId);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					// Fourteen digits, year first down to seconds, in device local time.
					String localOrderTime = sdf.format(new Date());
					Logs.stat(TAG, "OrderResult", "rs=Succ&oid="
							+ paymentData.getSessionToken() + "&tid="
							+ targetTradeId);
					Logs.d(TAG, "向数据库中插入订单条目[orderId:"
							+ paymentData.getSessionToken() + "]" + "[orderTime:"
							+ orderTime + "]" + "[localOrderTime:"
							+ localOrderTime + "]");

					String extra = "";
					if (!TextUtils.isEmpty(paymentData.getSubject())) {
						extra = paymentData.getSubject();
					}

					OrderStore.saveOrder(targetTradeId, localOrderTime, extra);
					// Registered before the payment is launched so the result broadcast is not
					// missed.
					registerReceiver(context, callback);
					if (payChannel.equals(PayChannel.NOW_WECHAT_SDK.getCode())) {
						// Needs context to be an Activity, or the cast throws.
						NowWechatLauncher
								.start((Activity) context, payInfo);
					} else if (payChannel
							.equals(PayChannel.WECHAT.getCode())) {
						try {
							JSONObject payInfoJson = new JSONObject(payInfo);
							WechatPayRequest req = buildPayReq(payInfoJson);
							// Reset so this attempt can be queued again by the timeout or the
							// broadcast.
							queuedForQuery = false;
							WechatServiceManager.INSTANCE.sendPayRequest(
									WeChatPayTransaction.this.context, req);
							Logs.stat(TAG, "CallWXSDK", "oid=" + targetTradeId
									+ "&payInfo=" + payInfo);
							// 与支付结果广播同在主线程，超时查询和广播不会都加入查询队列
							delayHandler = new Handler(Looper.getMainLooper());
							delayHandler.postDelayed(queryRunnable,
									QUERY_DELAY_MS);
						} catch (Exception e) {
							e.printStackTrace();
							// 支付信息无效或发送支付请求失败，通知CP支付失败
							releaseReceiver(context);
							OrderResponseChecker.check(SdkConfig.context,
									targetTradeId, paymentData.getAmount());
							if (callback != null) {
								callback.onPayResult(1, null);
							}
						}
					}

				} else {
					Logs.stat(TAG, "OrderResult", "rs=Fail&oid="
							+ paymentData.getSessionToken() + "&tid=");
					Logs.e(TAG, ErrorCodes.ERROR_CODE_6030, "创建订单失败, 通知CP orderId:"
							+ paymentData.getSessionToken());
					// No trade id exists on this path, so null is passed.
					OrderResponseChecker.check(SdkConfig.context, null,
							paymentData.getAmount());
					if (callback != null) {
						callback.onPayResult(1, null);
					}
				}
			}
		});
	}
}
