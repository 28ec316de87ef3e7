/*
 * Sends two kinds of signed sync requests: the result of a third-party operator SDK payment, and
 * the CP notify status of a trade. Each builds the common parameters for its action and puts a
 * req_data JSON string. It then signs the string built from the parameters with the RSA private
 * key, adds it as sign, and returns the boolean from OrderParams.syncOrder. Failures are logged
 * and give false instead of reaching the caller, except a null status passed to syncNotifyStatus.
 */
package cn.uc.paysdk.core.order;

import android.os.Build;

import cn.uc.paysdk.common.util.DeviceInfo;
import cn.uc.paysdk.config.sign.SecureMode;
import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.model.ResultStatus;
import cn.uc.paysdk.core.transaction.operator.OperatorSdkOrderData;
import cn.uc.paysdk.core.utils.OrderParams;
import cn.uc.paysdk.crypto.RsaSigner;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 同步订单类
 */
public class OrderSyncClient {

	private static final String LOG_TAG = "OrderSync";

	private static final String SYNC_NOTIFY_ACTION = "cn.uc.paysdk.notify.sync";
	private static final String SYNC_RESULT_ACTION = "cn.uc.paysdk.unipay.result.sync";

	/**
	 * 添加用户与设备的公共参数
	 */
	public static JSONObject addCommonParams(JSONObject json) {

		// Mutates and returns the same object, and a null input comes back as null. A
		// JSONException stops the puts where it happens, so the returned object may hold only the
		// keys put before it.
		if (json != null) {
			try {
				json.put("user_id", SdkConfig.userId);
				json.put("game_sdk_ver", SdkConfig.gameSdkVersion);
				json.put("pay_sdk_ver", SdkConfig.sdkVersion);
				json.put("channel_id", SdkConfig.channelId);
				json.put("phone", SdkConfig.signatureMd5);
				json.put("imsi", DeviceInfo.getImsi(SdkConfig.context));
				json.put("imei", SdkConfig.deviceId);
				json.put("mac", DeviceInfo.getMacAddress(SdkConfig.context));
				json.put("model", DeviceInfo.getModel(SdkConfig.context));
				json.put("os", SdkConfig.osName);
				json.put("os_ver", Build.VERSION.RELEASE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 同步第三方SDK回调结果
	 * 
	 * @param data
	 *            运营商支付返回的数据
	 * @return true 成功 false 失败
	 */
	public static boolean syncPayResult(OperatorSdkOrderData data) {

		boolean result = false;

		if (data != null) {

			Logs.d(LOG_TAG, "开始同步运营商SDK支付订单[tradeId:" + data.getTradeId() + "]");
			HashMap<String, String> postData = OrderParams.createParams(SYNC_RESULT_ACTION);
			postData.put("req_data", buildSyncJson(data));
			// Built before sign is put, so the signature covers req_data and the common parameters
			// but not itself.
			String plain = SecureMode.buildSignString(postData, null, false);
			Logs.d(LOG_TAG, "签名原始串:" + plain);
			try {
				String sign = RsaSigner.sign(plain, SdkConfig.rsaPrivateKey);
				Logs.d(LOG_TAG, "签名结果:" + sign);
				postData.put("sign", sign);

				result = OrderParams.syncOrder(postData, data.getTradeId());

			} catch (SDKError e) {
				Logs.d(LOG_TAG, "签名失败:" + e.getMessage());
			}
		} else {
			Logs.d(LOG_TAG, "订单数据为空");
		}
		return result;
	}

	/**
	 * 同步订单CP通知状态
	 * 
	 * @param tradeId
	 *            交易单号
	 * @param status
	 *            通知状态
	 * @return true 通知成功 false 通知失败
	 */
	public static boolean syncNotifyStatus(String tradeId, ResultStatus status) {
		boolean result = false;
		// status is dereferenced for this log before the try, so a null status throws to the
		// caller rather than returning false.
		Logs.d(LOG_TAG, "开始同步订单CP通知状态[tradeId:" + tradeId + "][status:" + status.getValue() + "]");
		try {
			HashMap<String, String> postData = OrderParams.createParams(SYNC_NOTIFY_ACTION);
			JSONObject reqData = new JSONObject();
			reqData.put("trade_id", tradeId);
			reqData.put("user_id", SdkConfig.userId);
			reqData.put("notify_status", status.getValue());
			postData.put("req_data", reqData.toString());

			String plain = SecureMode.buildSignString(postData, null, false);
			Logs.d(LOG_TAG, "签名原始串:" + plain);
			String sign = RsaSigner.sign(plain, SdkConfig.rsaPrivateKey);
			Logs.d(LOG_TAG, "签名结果:" + sign);
			postData.put("sign", sign);

			result = OrderParams.syncOrder(postData, tradeId);

		} catch (Exception e) {
			// Any failure, JSON or signing included, is recorded as a SyncResult stat with rs=Fail
			// and leaves result false.
			Logs.stat(LOG_TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 构建同步运营商SDK支付结果的请求数据
	 * 
	 * @param data
	 *            运营商支付返回的数据
	 * @return 请求数据JSON串
	 */
	private static String buildSyncJson(OperatorSdkOrderData data) {

		JSONObject syncJson = new JSONObject();

		try {
			syncJson.put("trade_id", data.getTradeId());
			syncJson.put("order_id", data.getOrderId());
			syncJson.put("prd_name", data.getPrdName());
			syncJson.put("order_amt", data.getOrderAmt());
			syncJson.put("oper", data.getOper());
			syncJson.put("bill_code", data.getBillCode());
			syncJson.put("oper_order_id", data.getOperOrderId());
			syncJson.put("order_time", data.getOrderTime());
			syncJson.put("finish_time", data.getFinishTime());

			// addCommonParams catches its own JSONException, so only the order-field puts reach
			// the catch below. Either way, the JSON built so far is still serialised and sent.
			addCommonParams(syncJson);

			syncJson.put("apn_type", data.getApnType());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return syncJson.toString();
	}

}
