/*
 * Parses and checks the server's JSON answer to an order query. parse requires status "ok" and the
 * RSA secure mode. It then verifies the signature over status, secure_mode and rsp_data with the
 * configured public key. Only after that does it copy the top-level fields and unpack the rsp_data
 * JSON string into an OrderDetail. Every failed check throws, so a returned object has always
 * passed verification.
 */
package cn.uc.paysdk.core.model;

import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.crypto.RsaSigner;
import cn.uc.paysdk.config.sign.FormEncoder;
import cn.uc.paysdk.config.sign.SecureMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponse {
	private String status;
	private String secureMode;
	private String sign;
	private OrderDetail order;
	//记录原始响应json字串.
	private String rawResponse;

	public String getStatus() {
		return status;
	}

	public void setOrderDetail(OrderDetail order) {
		this.order = order;
	}

	/**
	 * Holds the order fields read from rsp_data, each kept as the string the server sent,
	 * including the amount and times.
	 */
	public static class OrderDetail {
		private String tradeId;
		private String orderId;
		private String merchantId;
		private String prdName;
		private String orderAmount;
		private String orderStatus;
		private String payType;
		private String orderTime;
		private String finishTime;
		private String attachInfo;
		private String remark;

		public String getTradeId() {
			return tradeId;
		}

		public void setTradeId(String tradeId) {
			this.tradeId = tradeId;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public String getMerchantId() {
			return merchantId;
		}

		public void setMerchantId(String merchantId) {
			this.merchantId = merchantId;
		}

		public String getPrdName() {
			return prdName;
		}

		public void setPrdName(String prdName) {
			this.prdName = prdName;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public String getOrderStatus() {
			return orderStatus;
		}

		public void setOrderStatus(String orderStatus) {
			this.orderStatus = orderStatus;
		}

		public String getPayType() {
			return payType;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		public String getFinishTime() {
			return finishTime;
		}

		public void setFinishTime(String finishTime) {
			this.finishTime = finishTime;
		}

		public String getAttachInfo() {
			return attachInfo;
		}

		public void setAttachInfo(String attachInfo) {
			this.attachInfo = attachInfo;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}

	public String getSecureMode() {
		return secureMode;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSign() {
		return sign;
	}

	public void setSecureMode(String secureMode) {
		this.secureMode = secureMode;
	}

	public OrderDetail getOrder() {
		return order;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}
	
	public static QueryResponse parse(String s) throws JSONException,
			Exception {
		QueryResponse result = new QueryResponse();
		JSONObject jo = new JSONObject(s);
		
		String status = jo.getString("status");
		// A status other than "ok" in any case, such as "fail", aborts with the server's
		// error_msg. If error_msg is absent, getString throws a JSONException instead.
		if(jo.getString("status")==null || !status.equalsIgnoreCase("ok")){
			throw new Exception("Query Server return error. status is not ok.msg:"+jo.getString("error_msg"));
		}
		
		String secureMode = jo.getString("secure_mode");
		//只支持SDK所实现的安全模式
		if(!secureMode.equalsIgnoreCase(SecureMode.RSA)){
			throw new Exception("SDK not support "+secureMode+" secure mode.");
		}
		
		//验签
		String sign = jo.getString("sign");
		
		String rspData =  jo.getString("rsp_data");
		
		// The signed content is rebuilt from exactly these three fields through FormEncoder and
		// checked against sign. rsp_data is used as the raw string, so it must reach this point
		// unchanged for the signature to match.
		Map<String, String> signData = new HashMap<String, String>();
		signData.put("status", status);
		signData.put("secure_mode", secureMode);
		signData.put("rsp_data", rspData);		
		if(!RsaSigner.verify(FormEncoder.encode(signData), sign, SdkConfig.rsaPublicKey)){
			throw new Exception("Verify signature occur error,invalid data.");
		}
		
		// The whole input string is kept unchanged alongside the parsed fields.
		result.setRawResponse(s);
		result.setStatus(jo.getString("status"));
		result.setSecureMode(jo.getString("secure_mode"));
		result.setSign(jo.getString("sign"));
		
		//解析rspData数据
		String rspBody = jo.getString("rsp_data");
		if(TextUtils.isEmpty(rspBody)){
			throw new Exception("Query body is empty.");
		}
		
		// trade_id, prd_name, order_amt, order_status, pay_type and order_time are required and
		// throw JSONException when missing. order_id, finish_time and attach_info are optional and
		// stay null when absent.
		JSONObject o = new JSONObject(rspBody);
		OrderDetail od = new OrderDetail();
		result.setOrderDetail(od);
		od.setTradeId(o.getString("trade_id"));
		
		if(o.has("order_id")){
			od.setOrderId(o.getString("order_id"));
		}
		od.setPrdName(o.getString("prd_name"));
		
		od.setOrderAmount(o.getString("order_amt"));
		od.setOrderStatus(o.getString("order_status"));
		od.setPayType(o.getString("pay_type"));
		od.setOrderTime(o.getString("order_time"));
		
		if(o.has("finish_time")){
			od.setFinishTime(o.getString("finish_time"));
		}
		
		if(o.has("attach_info")){
			od.setAttachInfo(o.getString("attach_info"));
		}
		
		return result;
	}
	

}
