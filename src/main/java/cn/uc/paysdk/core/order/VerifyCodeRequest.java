/*
 * Submits a user-entered verify code for a trade, sending trade_id, verify_code, user_id and, when
 * known, the device id as imei, in RSA secure mode.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 校验验证码请求类
 */
public class VerifyCodeRequest implements GatewayService.GatewayRequest{
	
	public static final String ACTION = "cn.uc.paysdk.code.verify";
	
	private final String tradeId;
	private final String verifyCode;
	
	public VerifyCodeRequest(String tradeId,String verifyCode){
		this.tradeId = tradeId;
		this.verifyCode = verifyCode;
	}

	@Override
	public String getService() {
		return ACTION;
	}

	@Override
	public void fillRequestData(JSONObject reqData) throws JSONException {
		
		reqData.put("trade_id", tradeId);
		reqData.put("verify_code", verifyCode);
		reqData.put("user_id", SdkConfig.userId);
		// imei is left out, rather than sent empty, when SdkConfig.deviceId is null or empty.
		if(!TextUtils.isEmpty(SdkConfig.deviceId)){
			reqData.put("imei", SdkConfig.deviceId);
		}
	}

	@Override
	public String getSecureMode() {
		return "RSA";
	}

}
