/*
 * Operator billing payment built on an OrderCreateResult, which must be set through
 * setOrderCreateResult before start. In SMS mode it sends each order SMS, queues the order for
 * querying and reports 3. In any other mode it hands the SMS commands to the caller with result 2
 * so a verification code can be entered. A missing or unsuccessful result reports 1.
 */
package cn.uc.paysdk.core.transaction;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.order.VerifyCodeOrderFlow;
import cn.uc.paysdk.core.order.VerifyCodeOrderFlow.OrderCreateResult;
import cn.uc.paysdk.core.order.VerifyCodeOrderFlow.SmsItem;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.core.pay.PaymentData;
import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;

/**
 * 运营商话费支付：SMS模式直接发送订单短信并查询结果，YZM模式交给界面输入验证码。
 */
public class OperatorPayProcessor extends PayProcessor {

	private static final String TAG = "OperatorTransaction";
	private OrderCreateResult orderCreateResult;

	public OperatorPayProcessor(Context context, PaymentData paymentData) {
		super(context, paymentData);
	}

	public void setOrderCreateResult(OrderCreateResult orderCreateResult) {
		this.orderCreateResult = orderCreateResult;
	}

	@Override
	public void stop() {
		Logs.d(TAG, "stop");
	}

	@Override
	public void startPay(PayCallback callback) {
		// Copied to a local so the rest of the method sees one consistent result, even if
		// setOrderCreateResult is called again.
		OrderCreateResult result = orderCreateResult;
		if (result == null || !result.isSuccess()) {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6030, "没有可用的订单[orderId:" + paymentData.getSessionToken() + "]");
			// This failure is not sent to the game through OrderResponseChecker. callback is used
			// without a null check here, so it must not be null.
			callback.onPayResult(1, null);
			return;
		}
		if (VerifyCodeOrderFlow.PAY_MODE_SMS.equals(result.getPayMode())) {
			try {
				SmsManager smsManager = SmsManager.getDefault();
				for (SmsItem item : result.getSmsItems()) {
					// With null sent and delivery intents, a successful call only means the
					// message was handed to SmsManager.
					smsManager.sendTextMessage(item.getSmsPort(), null, item.getSmsCmd(), null, null);
				}
			} catch (Exception e) {
				Logs.e(TAG, ErrorCodes.ERROR_CODE_6028, "发送订单短信失败[tid:" + result.getTradeId() + "]：" + e.getMessage());
				// Messages already sent before a failure are not taken back. The game is told of
				// the failure using the trade id held in paymentData's app id.
				OrderResponseChecker.check(SdkConfig.context, paymentData.getAppId(), paymentData.getAmount());
				callback.onPayResult(1, null);
				return;
			}
			Logs.stat(TAG, "SmsSent", "tid=" + result.getTradeId() + "&count=" + result.getSmsItems().size());
			// The order is queued before reporting 3, so querying is already set up when the
			// caller learns the SMS went out.
			VerifyCodeOrderFlow.addToQueryQueue(paymentData.getAppId(), paymentData.getAmount(), callback);
			callback.onPayResult(3, null);
		} else {
			ArrayList<String> smsList = new ArrayList<String>();
			for (SmsItem item : result.getSmsItems()) {
				smsList.add(item.getSmsCmd());
			}
			Bundle extras = new Bundle();
			// Only the command text goes to the caller, under key sms; the ports are left out.
			extras.putStringArrayList("sms", smsList);
			callback.onPayResult(2, extras);
		}
	}
}
