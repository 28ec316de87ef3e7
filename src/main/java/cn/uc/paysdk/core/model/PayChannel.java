/*
 * Lists the payment channels, each tied to a code string, and finds a channel by enum name or by
 * that code. Each constant also carries a settable PayCategory processor, and because enum
 * constants are single instances, that processor is shared by every user of the channel.
 */
package cn.uc.paysdk.core.model;

import android.text.TextUtils;

import cn.uc.paysdk.core.order.AuthResponse.PayCategory;

/**
 * 定义支付渠道相关的数据对象.
 * 
 */
public enum PayChannel {
	/**
	 * 中国移动
	 */
	OPERATOR_CHINA_MOBILE("305"),
	/**
	 * 中国联通
	 */
	OPERATOR_CHINA_UNICOM("306"),
	/**
	 * 中国电信
	 */
	OPERATOR_CHINA_TELECOM("307"),
	/**
	 * 支付宝
	 */
	ALIPAY_201("201"),
	ALIPAY_202("202"),
	ALIPAY_207("207"),
	ALIPAY_BANK("800"),
	/**
	 * 微信
	 */
	WECHAT("208"),
	/**
	 *wechat sdk channel code
	 */
	NOW_WECHAT_SDK("209");
	
	private final String code;
	private PayCategory processor;
	
	private PayChannel(final String code) {
		this.code = code;
	}

	/**
	 * 根据枚举名称查找枚举对象。
	 * 
	 * @param name 枚举名称
	 * @return {@link PayChannel}枚举对象
	 */
	public static PayChannel fromName(final String name){
		// Unlike fromCode, an unknown or null name throws instead of returning null.
		return Enum.valueOf(PayChannel.class, name);
	}
	/**
	 * Returns the first constant whose code equals the given one, ignoring case. A null, empty or
	 * unmatched code gives null.
	 */
	public static PayChannel fromCode(final String code){
    	PayChannel result = null;
    	if(!TextUtils.isEmpty(code)){
    		PayChannel[] payChannels =  PayChannel.values();
    		for (PayChannel payChannel : payChannels) {
				if(code.equalsIgnoreCase(payChannel.getCode())){
					result = payChannel;
					break;
				}
			}
		}
		return result;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * 设置处理程序.
	 * @param p
	 */
	public void setHandler(final PayCategory p) {
		this.processor = p;
	}

	public PayCategory getProcessor(){
		return this.processor;
	}
}
