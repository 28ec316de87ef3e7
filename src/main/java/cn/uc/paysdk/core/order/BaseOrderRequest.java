/*
 * Shared base for order-creation requests passed to GatewayService.request. It holds one
 * PaymentData and fills the request JSON with order fields, user and SDK version values, and
 * device values read from SdkConfig, and it reports RSA as the secure mode. Subclasses supply the
 * service action and call super.fillRequestData before putting their own keys.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.pay.PaymentData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  创建订单request请求类，抽象父类
 */
public abstract class BaseOrderRequest implements GatewayService.GatewayRequest {
	
	/**
	 * Set once in the constructor and dereferenced in fillRequestData without a check, so a null
	 * PaymentData fails there with a NullPointerException.
	 */
	private PaymentData order;
	
	public BaseOrderRequest(PaymentData data) {
		this.order = data;
	}
	
	@Override
	public void fillRequestData(JSONObject reqData) throws JSONException {
		
		// Optional keys such as order_id, notify_url, attach_info and the device keys are written
		// only when their source value is non-empty, so the server gets no key rather than an
		// empty string.
		if(!TextUtils.isEmpty(order.getSessionToken())){
			reqData.put("order_id", order.getSessionToken());
		}
		reqData.put("user_id", SdkConfig.userId);
		reqData.put("prd_name", order.getAmount());
		reqData.put("order_amt", order.getChannelCode());
		reqData.put("game_ver", SdkConfig.versionCode);
		reqData.put("game_sdk_ver", SdkConfig.gameSdkVersion);
		reqData.put("pay_sdk_ver", SdkConfig.sdkVersion);
		if(!TextUtils.isEmpty(order.getNotifyUrl())){
			reqData.put("notify_url", order.getNotifyUrl());
		}
		if(!TextUtils.isEmpty(order.getSubject())){
			reqData.put("attach_info", order.getSubject());
		}
		reqData.put("channel_id", SdkConfig.channelId);
		
		if(!TextUtils.isEmpty(SdkConfig.signatureMd5)){
			reqData.put("phone", SdkConfig.signatureMd5);
		}
		if(!TextUtils.isEmpty(SdkConfig.networkOperator)){
			reqData.put("imsi", SdkConfig.networkOperator);
		}
		if(!TextUtils.isEmpty(SdkConfig.deviceId)){
			reqData.put("imei", SdkConfig.deviceId);
		}
		if(!TextUtils.isEmpty(SdkConfig.imei)){
			reqData.put("mac", SdkConfig.imei);
		}
		reqData.put("model", SdkConfig.macAddress);
		reqData.put("os", SdkConfig.osName);
		reqData.put("os_ver", SdkConfig.osVersion);
		reqData.put("apn_type", SdkConfig.channelInfo);
	}

	@Override
	public String getSecureMode() {
		return "RSA";
	}
}
