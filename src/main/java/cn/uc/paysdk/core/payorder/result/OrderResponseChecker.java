/*
 * Delivers payment outcomes to the game's registered pay listener. checkResponse handles polled
 * query results and records in OrderStore whether a success or failure was delivered. check,
 * reportError and the notifyPay methods report direct failures or operator SDK results without
 * touching the store. Every notification returns false when no listener is registered or the
 * listener throws. This lets checkResponse leave the order open for a later attempt.
 */
package cn.uc.paysdk.core.payorder.result;

import android.app.Activity;
import android.content.Context;

import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.model.QueryResponse;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONObject;

/**
 * 把支付结果通知CP（游戏的支付回调）：成功 onSuccessful(1, type 101, 结果JSON)，失败 onErrorResponse
 */
public class OrderResponseChecker {
	private static final String TAG = "OrderResponseChecker";

	/**
	 * 检查查询到的订单状态并通知CP，记录通知状态
	 * 
	 * @param fromHistory 历史订单查询：失败已由实时轮询通知过，此处只关闭订单
	 * @return 已通知CP（历史查询时订单已关闭）返回true；未通知（无回调、回调出错、状态未终结）返回false，继续轮询。
	 *         已通知过成功的订单不再通知
	 */
	public static synchronized boolean checkResponse(Context context, QueryResponse response, boolean fromHistory) {
		// The method is synchronized on the class, so two pollers handling the same trade id
		// cannot both deliver a success before the status is written.
		QueryResponse.OrderDetail order = response.getOrder();
		String tradeId = order.getTradeId();
		String status = order.getOrderStatus();
		if ("00".equals(status)) {
			// A stored status of 00 skips the notification, so checkResponse delivers a success at
			// most once. For example, a second poll that sees 00 only rewrites 00 and returns
			// true.
			if ("00".equals(OrderStore.getStatus(tradeId)) || notifySuccess(tradeId, order.getOrderId(), order.getOrderAmount(), order.getPayType(),
					order.getAttachInfo())) {
				OrderStore.updateStatus(tradeId, "00");
				return true;
			}
		} else if ("01".equals(status) || "99".equals(status)) {
			// For history queries the failure is not sent again, only recorded as 01. For live
			// polls it is recorded only after the listener accepted it.
			if (fromHistory || notifyFailure("支付失败[tradeId:" + tradeId + "][status:" + status + "]",
					ErrorCodes.ERROR_CODE_6022)) {
				OrderStore.updateStatus(tradeId, "01");
				return true;
			}
		}
		// Any other status, or a notification that was not delivered, leaves the store unchanged
		// and returns false, so the order stays open.
		return false;
	}

	/**
	 * 订单创建失败（tradeId为null）或加入查询队列失败时通知CP支付失败
	 */
	public static void check(Context context, String tradeId, String amount) {
		// A null tradeId means the order was never created, which gets its own message and error
		// code.
		if (tradeId == null) {
			notifyFailure("创建订单失败[amount:" + amount + "]", ErrorCodes.ERROR_CODE_6030);
		} else {
			notifyFailure("支付失败[tradeId:" + tradeId + "][amount:" + amount + "]", ErrorCodes.ERROR_CODE_6022);
		}
	}

	public static void reportError(Activity activity, String tradeId, String payCode, String msg) {
		// This goes through notifyFailure like the other direct reports, so OrderStore is not
		// updated here.
		notifyFailure(msg + "[tradeId:" + tradeId + "][payCode:" + payCode + "]", ErrorCodes.ERROR_CODE_6014);
	}

	/** 运营商SDK支付成功 */
	public static void notifyPaySuccess(Context context, String tradeId, String orderId, String productName) {
		Logs.d(TAG, "运营商SDK支付成功[orderId:" + orderId + "][product:" + productName + "]");
		// No amount, pay type or attach info is known here, so those JSON fields go out empty.
		// This path does not write OrderStore, and because it does not check the stored status, it
		// is not guarded against repeats.
		notifySuccess(tradeId, orderId, null, null, null);
	}

	/** 运营商SDK支付失败或取消 */
	public static void notifyPayFailure(Context context, String orderId, String productName, String reason) {
		notifyFailure(reason + "[orderId:" + orderId + "][product:" + productName + "]", ErrorCodes.ERROR_CODE_6022);
	}

	private static boolean notifySuccess(String tradeId, String orderId, String amount, String payType,
			String attachInfo) {
		SDKCallbackListener listener = UCCallbackListenersSets.getPayListener();
		if (listener == null) {
			Logs.w(TAG, "no pay listener, tradeId:" + tradeId);
			return false;
		}
		try {
			// orEmpty keeps all five keys present in the JSON even when values are null.
			JSONObject data = new JSONObject();
			data.put("trade_id", orEmpty(tradeId));
			data.put("order_id", orEmpty(orderId));
			data.put("order_amount", orEmpty(amount));
			data.put("pay_type", orEmpty(payType));
			data.put("attach_info", orEmpty(attachInfo));
			Response response = new Response();
			response.setType(101);
			response.setData(data.toString());
			// The game's callback runs inside try, so an exception it throws is logged and
			// reported as not delivered instead of escaping.
			listener.onSuccessful(1, response);
			return true;
		} catch (Exception e) {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6013, "CP APP Cause Err:" + e.getMessage() + " when PAY SUCCESS on callback");
			return false;
		}
	}

	private static boolean notifyFailure(String msg, int code) {
		SDKCallbackListener listener = UCCallbackListenersSets.getPayListener();
		if (listener == null) {
			Logs.w(TAG, "no pay listener: " + msg);
			return false;
		}
		try {
			// Returns true as soon as onErrorResponse returns normally; checkResponse depends on
			// this to record 01.
			listener.onErrorResponse(new SDKError(msg, code));
			return true;
		} catch (Exception e) {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6013, "CP APP Cause Err:" + e.getMessage() + " when PAY FAILURE on callback");
			return false;
		}
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
