/*
 * Handles Alipay and bank card payment. startPay moves the work to a background thread, asks the
 * gateway to create an order for the given service, stores the order locally, queues it for
 * delayed polling, and opens the returned cashier URL. The callback gets exactly one result: 3
 * once the cashier has started, 1 otherwise. The final payment outcome comes later from polling.
 */
package cn.uc.paysdk.core.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.order.GatewayService;
import cn.uc.paysdk.core.order.OrderCreateRequest;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.core.pay.PaymentData;
import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付宝/银行卡支付：在网关创建订单后打开返回的收银台地址，订单交给轮询确认结果。
 */
public class AlipayPayProcessor extends PayProcessor {

	private static final String TAG = "AlipayTransaction";
	private final String service;

	public AlipayPayProcessor(Context context, PaymentData paymentData, String service) {
		super(context, paymentData);
		this.service = service;
	}

	@Override
	public void stop() {
		Logs.d(TAG, "stop");
	}

	@Override
	public void startPay(final PayCallback callback) {
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				Logs.d(TAG, "开始创建订单[orderId:" + paymentData.getSessionToken() + "][service:" + service + "]");
				// This is a blocking network call, which is why the whole flow runs on
				// BackgroundExecutor and not on the caller's thread.
				JSONObject json = GatewayService.request(SdkConfig.context,
						new OrderCreateRequest(paymentData, service));
				int status = 1;
				// A response without pay_info counts as a failure even if it parsed, so the game
				// is told the order could not be created.
				if (json != null && !TextUtils.isEmpty(json.optString("pay_info"))) {
					String tradeId = json.optString("trade_id");
					String payUrl = json.optString("pay_info");
					// The gateway trade id is kept in paymentData's app id, where
					// OperatorPayProcessor also reads it.
					paymentData.setAppId(tradeId);
					String localOrderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					Logs.stat(TAG, "OrderResult", "rs=Succ&oid=" + paymentData.getSessionToken() + "&tid=" + tradeId);
					// The order is saved before it is queued and before the cashier opens, so
					// history queries can find it even if those later steps fail.
					OrderStore.saveOrder(tradeId, localOrderTime,
							TextUtils.isEmpty(paymentData.getSubject()) ? "" : paymentData.getSubject());
					try {
						HashMap<String, JSONObject> orderMap = new HashMap<String, JSONObject>();
						JSONObject orderInfo = new JSONObject();
						orderInfo.put("isQuery", false);
						// Each queue entry maps one trade id to its description, starting with
						// isQuery false.
						orderMap.put(tradeId, orderInfo);
						PendingOrderQueues.longPollOrders.add(orderMap);

						// 打开收银台页面
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
						// Starting an activity from a context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
						Logs.stat(TAG, "CallCashier", "oid=" + tradeId);
						status = 3;
					} catch (Exception e) {
						Logs.e(TAG, ErrorCodes.ERROR_CODE_6008, "订单：" + tradeId + " 打开收银台失败，原因：" + e.getMessage());
					}
				} else {
					Logs.stat(TAG, "OrderResult", "rs=Fail&oid=" + paymentData.getSessionToken() + "&tid=");
					Logs.e(TAG, ErrorCodes.ERROR_CODE_6030, "创建订单失败, 通知CP orderId:" + paymentData.getSessionToken());
					// Only this failure branch notifies the game directly. It passes a null trade
					// id, so the checker uses the order-creation message.
					OrderResponseChecker.check(SdkConfig.context, null, paymentData.getAmount());
				}
				// callback may be null. The result arrives on the background thread, not the
				// caller's.
				if (callback != null) {
					callback.onPayResult(status, null);
				}
			}
		});
	}
}
