/*
 * Plain holder for a WeChat pay request; toJson copies its fields into a JSONObject under the same
 * names.
 */
package cn.uc.paysdk.core.wxpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发给微信支付插件的支付请求
 */
public class WechatPayRequest {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timestamp;
	public String sign;

	public static JSONObject toJson(WechatPayRequest request) {
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key whose value is put as null, so unset fields are absent from the
			// result. A null request throws NullPointerException.
			json.put("appId", request.appId);
			json.put("partnerId", request.partnerId);
			json.put("prepayId", request.prepayId);
			json.put("packageValue", request.packageValue);
			json.put("nonceStr", request.nonceStr);
			json.put("timestamp", request.timestamp);
			json.put("sign", request.sign);
		} catch (JSONException e) {
			// The keys are non-null constants and the values are strings, so put does not fail
			// here and the catch only prints.
			e.printStackTrace();
		}
		return json;
	}
}
