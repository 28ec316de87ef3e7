/*
 * Queries the pay status of one trade. It builds the common parameters for the query action, adds
 * trade_id and user_id as req_data JSON, signs the parameter string with the RSA private key,
 * posts it, and parses the UTF-8 body into a QueryResponse. Any failure returns a String message
 * instead, so callers must check the type of the returned object.
 */
package cn.uc.paysdk.core.order;

import cn.uc.paysdk.config.sign.SecureMode;
import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.model.QueryResponse;
import cn.uc.paysdk.core.utils.OrderParams;
import cn.uc.paysdk.crypto.RsaSigner;
import cn.uc.paysdk.http.HttpUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryClient {
	private static final String LOG_TAG = "OrderQuery";
	private static final String API_URL = "https://pay.sdk.example/game/psdk/api.htm";

	// ////////////////////// 订单查询接口 ///////////////////////////////////////////////////////////////////
	private static final String ACTION_QUERY = "cn.uc.paysdk.order.query";

	/**
	 * 查询订单支付状态
	 * 
	 * @param tradeId
	 *            交易Id
	 * @return 返回QueryResponse(返回正常) 或 String(出现异常，包括网络异常、接口返回异常等)
	 */
	public static Object queryOrder(String tradeId) {
		String body = "";
		Logs.d(LOG_TAG, "开始调用查询接口" + API_URL + "tradeId:" + tradeId);
		HttpUtil httpUtil = new HttpUtil(SdkConfig.context);
		Object result = null;
		try {
			HashMap<String, String> postData = OrderParams.createParams(ACTION_QUERY);
			JSONObject reqData = new JSONObject();
			reqData.put("trade_id", tradeId);
			reqData.put("user_id", SdkConfig.userId);
			postData.put("req_data", reqData.toString());

			// The sign string is built before sign is added to postData, so the signature covers
			// every other parameter but not itself.
			String plain = SecureMode.buildSignString(postData, null, false);
			Logs.d(LOG_TAG, "签名原始串:" + plain);
			String sign = RsaSigner.sign(plain, SdkConfig.rsaPrivateKey);
			Logs.d(LOG_TAG, "签名结果:" + sign);
			postData.put("sign", sign);
			byte[] resBytes = httpUtil.postBytes(API_URL, postData);
			if (resBytes != null && resBytes.length > 0) {
				body = new String(resBytes, "UTF-8");
			} else {
				// An empty or null body is thrown as a plain Exception and caught by the last
				// handler. The caller then gets "Network Error,Resp:" with nothing after the
				// comma, because body is still empty.
				throw new Exception("Network Error");
			}
			Logs.d(LOG_TAG, "订单查询完毕:[tradeId:" + tradeId + "]" + body);
			result = QueryResponse.parse(body);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "Unsupport Encoding,Resp:" + body;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "Network Error";
		} catch (JSONException e) {
			e.printStackTrace();
			result = "Json Error,Resp:" + body;
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage() + ",Resp:" + body;
		}
		return result;
	}
}
