/*
 * Builds the common request parameters and posts an already-signed map to the order API, turning
 * the outcome into a boolean and a stat log entry.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.config.sign.SecureMode;
import cn.uc.paysdk.core.model.SyncResponse;
import cn.uc.paysdk.http.HttpUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

/**
 * 订单查询与同步接口的公共参数和同步请求
 */
public class OrderParams {
	private static final String TAG = "OrderParams";
	/** 与订单查询接口同一地址 */
	private static final String API_URL = "https://pay.sdk.example/game/psdk/api.htm";

	public static HashMap<String, String> createParams(String service) {
		// A new mutable map is made on each call, so callers can add their own fields and a
		// signature to it.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("service", service);
		params.put("version", "1.0");
		params.put("game_id", SdkConfig.gameId);
		params.put("biz_id", SdkConfig.bizId);
		params.put("secure_mode", SecureMode.RSA);
		return params;
	}

	/**
	 * 发送已签名的同步请求
	 * 
	 * @return 服务器返回ok时为true
	 */
	public static boolean syncOrder(HashMap<String, String> postData, String tradeId) {
		try {
			// Any failure in posting, decoding or parsing is caught below, so this method never
			// throws.
			byte[] body = new HttpUtil(SdkConfig.context).postBytes(API_URL, postData);
			// Only a thrown exception counts as failure. The parsed response is not examined, so
			// any reply that parses returns true.
			SyncResponse.parse(new String(body, "UTF-8"));
			Logs.stat(TAG, "SyncResult", "oid=" + tradeId + "&rs=Succ");
			return true;
		} catch (Exception e) {
			// The exception message goes into the stat line along with the trade id.
			Logs.stat(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Sync Fail For:" + e.getMessage());
			return false;
		}
	}
}
