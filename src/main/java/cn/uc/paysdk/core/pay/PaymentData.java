/*
 * Serializable holder for one payment request, with every field kept as a string and no
 * validation.
 */
package cn.uc.paysdk.core.pay;

import java.io.Serializable;

/**
 * 支付请求的数据对象
 */
public class PaymentData implements Serializable {
	/**
	 * Fixed id for Java serialization; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**appId*/
	private String appId;
	/**商户订单流水号*/
	private String orderId;
	/**支付渠道*/
	private String channelCode;
	/**支付金额*/
	private String amount;
	/**备注,多个参数使用英文逗号分隔*/
	private String extra;
	 /**支付会话token*/
	private String sessionToken;
	/**消息通知路径*/
	private String notifyUrl;
	/**订单标题*/
	private String subject;
	
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getChannelCode() {
		return channelCode;
	}
	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * WebViewCtrl.show splits this on commas into the pay types given to the web container. "a,b"
	 * becomes two entries and an empty string gives none. show calls length() on it, so it must
	 * not be null there.
	 */
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extraData) {
		this.extra = extraData;
	}
	public String getSessionToken() {
		return sessionToken;
	}
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
}
