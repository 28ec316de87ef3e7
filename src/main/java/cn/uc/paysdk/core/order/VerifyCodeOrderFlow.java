/*
 * Drives SMS and verify-code payment. createOrder sends a PhoneOrderRequest, stores the returned
 * trade id on the PaymentData as its app id, and saves the order locally. confirmVerifyCode later
 * reads that app id as the trade id, submits the code, and either reports failure at once or hands
 * the trade to the short-poll query queue, whose outcome reaches the PayCallback. The nested
 * result classes turn gateway JSON into a success flag and fields, and a null response always
 * means failure. createOrder must therefore run before confirmVerifyCode on the same PaymentData.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.core.storage.TradeIdStore;
import cn.uc.paysdk.core.pay.PaymentData;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.core.utils.PayStatistics;
import cn.uc.paysdk.lib.callback.BooleanCallback;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 
 *
 * 类功能描述 : 
 *    短信支付验证码支付工具类
 */
public class VerifyCodeOrderFlow {

	/**
	 * createOrder's statistic compares only against PAY_MODE_SMS, so YZM, an empty mode and any
	 * other value are all recorded as 1.
	 */
	public static final String PAY_MODE_YZM = "YZM";
	public static final String PAY_MODE_SMS = "SMS";

	public static final String FLAG_YES = "Y";
	public static final String FLAG_NO = "N";

	/**
	 * Only "00" in the result field makes a VerifyCodeResult successful; 01, 02 and any other code
	 * are failures.
	 */
	public static final String RESULT_SUCCESS = "00";
	public static final String RESULT_CODE_01 = "01";
	public static final String RESULT_CODE_02 = "02";

	private static final String TAG = "VerifyCodePayUtil";

	/**
	 * 短信支付创建订单
	 * 
	 * @param order
	 *            订单数据
	 * @param mobileNumber
	 *            手机号
	 * @return OrderCreateResult 创建订单的响应数据实体
	 */
	public static OrderCreateResult createOrder(PaymentData order,String mobileNumber) {

		String operator = SdkConfig.operatorConfig;
		// The mobile number is stored through TradeIdStore before the request is sent, so it is
		// saved even when order creation fails.
		TradeIdStore.saveTradeId(SdkConfig.context, mobileNumber);
		Logs.d("PaySequence", "VerifyCodePayUtil开始创建订单[orderId:" + order.getSessionToken() + "][operator:" + operator + "]");
		JSONObject resp = GatewayService.request(SdkConfig.context, new PhoneOrderRequest(order, operator,mobileNumber));
		OrderCreateResult result = OrderCreateResult.parse(resp);
		Logs.d("PaySequence", "VerifyCodePayUtil创建订单成功[orderId:" + order.getSessionToken() + "]");

		// parse marks the result successful whenever the gateway returned any JSON, so this branch
		// runs on any non-null response, even one with an empty trade_id.
		if (result.isSuccess()) {
			// The trade id is kept in the order's app id, where confirmVerifyCode and its query
			// queue entry read it.
			order.setAppId(result.getTradeId());
			String payMode = result.getPayMode() == null ? "" : result.getPayMode();
			Logs.stat(TAG, "OrderResult", "rs=Succ&oid=" + order.getSessionToken() + "&tid=" + result.getTradeId()
					+ "&pay_mode=" + payMode);
			// 统计手机号确认
			PayStatistics
					.record(TAG, "confirm_phonenumber", "object_one=" + (PAY_MODE_SMS.equals(result.getPayMode()) ? 0 : 1)
							+ "&order=" + result.getTradeId());
			// The local creation time is 14 digits from year to second, in the device's default
			// time zone, and is stored with the trade id; the server's order_time is only logged.
			String localOrderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			Logs.d(TAG, "向数据库中插入订单条目[orderId:" + order.getSessionToken() + "][orderTime:" + result.getOrderTime()
					+ "][localOrderTime:" + localOrderTime + "]");
			OrderStore.saveOrder(result.getTradeId(), localOrderTime,TextUtils.isEmpty(order.getSubject())?"":order.getSubject());
		} else {
			Logs.stat("PaySequence", "VerifyCodePayUtilOrderResult", "rs=Fail&oid=" + order.getSessionToken());
			Logs.d("PaySequence", "VerifyCodePayUtil创建订单失败, 通知CP[orderId:" + order.getSessionToken() + "]");
			// No trade id exists on failure, so the checker gets null together with the order
			// amount.
			OrderResponseChecker.check(SdkConfig.context, null,order.getAmount());
		}
		return result;
	}

	/**
	 * 确认校验码
	 * 
	 * @param order
	 *            订单数据
	 * @param verifyCode
	 *            验证码
	 * @param callback
	 *            支付结果回调
	 * @return 验证码接口响应数据实体
	 */
	public static VerifyCodeResult confirmVerifyCode(PaymentData order, final String verifyCode, final PayCallback callback) {

		PayStatistics.record(TAG, "confirm_verifycode", "order=" + order.getAppId());

		VerifyCodeResult codeResult = null;
		boolean isTimeoutException = false;
		String tradeId = order.getAppId();

		Logs.stat(TAG, "VerifyCodeConfirmClick", "oid=" + order.getSessionToken() + "&amt="
				+ order.getChannelCode());

		JSONObject resp = GatewayService.request(SdkConfig.context, new VerifyCodeRequest(order.getAppId(),verifyCode));
		codeResult = VerifyCodeResult.parse(resp);
		// A failed result while GlobalVars.lastError holds a SocketTimeoutException counts as
		// unknown rather than failed. The error is then cleared so that a later call does not see
		// the same stale timeout.
		if (!codeResult.isSuccess() && GlobalVars.lastError != null && GlobalVars.lastError instanceof SocketTimeoutException) {
			isTimeoutException = true;
		}

		if (isTimeoutException) {
			GlobalVars.lastError = null;
		}

		// A failure without a timeout reports code 4 at once. A success, or a failure after a
		// timeout, goes to the query queue, which later reports 0 or 1.
		if (!codeResult.isSuccess() && !isTimeoutException) {
			callback.onPayResult(4, null);
		} else {
			// 校验超时时结果未知，加入查询队列确认支付状态
			addToQueryQueue(tradeId,order.getAmount(),callback);
		}
		return codeResult;
	}

	/**
	 * 查询订单
	 * 
	 * @param tradeId
	 *            交易单号
	 * @return 获取验证码接口响应数据实体
	 */
	public static VerifyCodeResult queryOrderStatus(String tradeId) {

		// Sends a CodeGetRequest but parses the reply as a VerifyCodeResult, so success again
		// means result "00".
		JSONObject resp = GatewayService.request(SdkConfig.context, new CodeGetRequest(tradeId));
		VerifyCodeResult codeResult = VerifyCodeResult.parse(resp);
		return codeResult;
	}

	public static class OrderCreateResult extends BaseResult {

		private String tradeId;// 交易单号
		private String orderTime;// 订单时间
		private String payMode;// 短信验证码支付模式 SMS 单独短信确认 YZM 获取验证码
		private boolean allowGetCode;// 允许获取验证码
		private List<SmsItem> smsItems = new ArrayList<SmsItem>();


		/**
		 * A null response gives success false, leaves every field at its default and keeps
		 * smsItems empty.
		 */
		public static OrderCreateResult parse(JSONObject json) {

			OrderCreateResult result = new OrderCreateResult();
			result.setSuccess(json != null);
			if (result.isSuccess()) {

				result.setTradeId(json.optString("trade_id"));
				result.setOrderTime(json.optString("order_time"));
				result.setPayMode(json.optString("pay_mode"));
				// allow_get_code counts as true only for exactly "Y"; a missing key reads as an
				// empty string and gives false.
				result.setAllowGetCode(FLAG_YES.equals(json.optString("allow_get_code")));

				String port = json.optString("sms_port");
				String cmd = json.optString("sms_cmd");

				// Adds up to two SMS items: first sms_cmd/sms_port, then next_cmd/next_port.
				// optString turns a missing key into an empty string, so a pair with either part
				// missing adds nothing.
				addSmsItem(result,cmd, port);

				port = json.optString("next_port");
				cmd = json.optString("next_cmd");

				addSmsItem(result,cmd, port);
			}

			return result;
		}

		private static void addSmsItem(OrderCreateResult result, String cmd, String port) {
			if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(port)) {

				SmsItem smsItem = new SmsItem();
				smsItem.setSmsCmd(cmd);
				smsItem.setSmsPort(port);

				result.getSmsItems().add(smsItem);
			}
		}

		public String getTradeId() {
			return tradeId;
		}
		public void setTradeId(String tradeId) {
			this.tradeId = tradeId;
		}
		public void setSmsItems(List<SmsItem> smsItems) {
			this.smsItems = smsItems;
		}

		public void setAllowGetCode(boolean allowGetCode) {
			this.allowGetCode = allowGetCode;
		}
		public String getOrderTime() {
			return orderTime;
		}
		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}
		public String getPayMode() {
			return payMode;
		}
		public void setPayMode(String payMode) {
			this.payMode = payMode;
		}
		public boolean isAllowGetCode() {
			return allowGetCode;
		}
		
		public List<SmsItem> getSmsItems() {
			return smsItems;
		}
		@Override
		public String toString() {
			StringBuilder content = new StringBuilder();
			content.append("OrderCreateResult [");
			content.append("success:").append(this.isSuccess());
			content.append("][tradeId=").append(tradeId);
			content.append(",orderTime=").append(orderTime);
			content.append(", payMode=").append(payMode);
			content.append(", allowGetCode=").append(allowGetCode);
			content.append(", smsItems=").append(smsItems);
			content.append("]");
			return content.toString();
		}

	}

	public static class SmsItem {

		private String smsCmd;// 短信指令
		private String smsPort;// 短信接收号码

		public String getSmsCmd() {
			return smsCmd;
		}

		public void setSmsCmd(String smsCmd) {
			this.smsCmd = smsCmd;
		}

		public String getSmsPort() {
			return smsPort;
		}

		public void setSmsPort(String smsPort) {
			this.smsPort = smsPort;
		}

	}

	public static class BaseResult {

		private boolean success;

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public boolean isSuccess() {
			return this.success;
		}
	}

	public static class VerifyCodeResult extends BaseResult {

		private String tradeId;
		private String resultCode;

		public static VerifyCodeResult parse(JSONObject json) {

			VerifyCodeResult result = new VerifyCodeResult();
			if (json == null) {
				result.setSuccess(false);
			} else {
				result.setTradeId(json.optString("trade_id"));
				result.setResultCode(json.optString("result"));
				// Success depends on the result code alone; trade_id is copied but not checked.
				result.setSuccess(RESULT_SUCCESS.equals(result.getResultCode()));
			}
			return result;
		}

		public String getTradeId() {
			return tradeId;
		}

		public void setTradeId(String tradeId) {
			this.tradeId = tradeId;
		}

		public String getResultCode() {
			return resultCode;
		}

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}

	}
	
	/**
	 * 验证码支付加入查询队列，立即查询
	 * 
	 * @param tradeId
	 *            交易Id
	 * @param amount
	 *            加入队列失败时通知CP所用的订单数据
	 * @param callback
	 *            查询完成后的回调
	 */
	public static void addToQueryQueue(final String tradeId,final String amount, final PayCallback callback) {

		// Any exception while building or queuing the entry falls to the catch. That catch reports
		// code 1 to the callback and runs OrderResponseChecker with the trade id.
		try {
			// Each queue entry is a one-key map from the trade id to an info JSON that carries the
			// flags and the BooleanCallback object itself.
			HashMap<String, JSONObject> orderMap = new HashMap<String, JSONObject>();
			JSONObject orderInfo = new JSONObject();
			orderInfo.put("isQuery", false);
			orderInfo.put("statistic", true);
			orderInfo.put("orderId", tradeId);
			orderInfo.put("callback", new BooleanCallback<Boolean>() {
				
				@Override
				public void onResult(Boolean paySuccess) {
					// true maps to pay code 0 and false to 1, while direct failures in
					// confirmVerifyCode use 4 instead.
					int code;
					if (paySuccess) {
						code = 0;
					} else {
						code = 1;
					}
					Logs.d("PaySequence","VerifyCodePayUtil查询完成：" + code);
					callback.onPayResult(code, null);	
				}
			});
			orderMap.put(tradeId, orderInfo);
			PendingOrderQueues.shortPollOrders.add(orderMap);
			Logs.d("PaySequence", "VerifyCodePayUtiltradeId:[" + tradeId + "]已经被加入查询队列，等待查询");
		} catch (Exception e1) {
			// The error log has its own try, so a failure while logging still lets the callback
			// and the checker run.
			try {
				Logs.e("PaySequence", ErrorCodes.ERROR_CODE_6029,
						"VerifyCodePayUtil订单：" + tradeId + " 订单加入查询队列时除错，原因："
								+ e1.getMessage());
			} catch (Exception e2) {
				Logs.d("PaySequence", "VerifyCodePayUtil　订单加入查询队列时除错,输出错误日志时除错，原因：" + e2.getMessage());
			}
			callback.onPayResult(1, null);
			OrderResponseChecker.check(SdkConfig.context, tradeId,amount);
		}
	}
	
	/**
	 * 验证验证码格式
	 * @param verifyCode 验证码
	 * @return 是否为6位数字
	 */
	public static boolean isValidVerifyCode(String verifyCode) {
		// Matches exactly six ASCII digits: "123456" matches, but "12345", "1234567" and "12a456"
		// do not. Null or empty input returns false before the pattern runs.
		return TextUtils.isEmpty(verifyCode) ? false : Pattern.compile("^\\d{6}$").matcher(verifyCode).matches();
	}
}
