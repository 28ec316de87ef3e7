/*
 * Order-creation request for WeChat payment: the base order fields plus an optional pay_type,
 * under the wechat order create action.
 */
package cn.uc.paysdk.core.order;

import cn.uc.paysdk.core.pay.PaymentData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 微信 请求生成订单类
 */
public class WechatOrderRequest extends BaseOrderRequest{
	
	private static final String ACTION = "cn.uc.paysdk.wechat.order.create";
	
	private final String payType;
	
	/**
	 * 生成订单
	 * @param order 订单
	 *@param payType 支付类型
	 */
	public WechatOrderRequest(PaymentData order,String payType) {
		super(order);
		this.payType = payType;
	}

	@Override
	public String getService() {
		return ACTION;
	}

	@Override
	public void fillRequestData(JSONObject reqData) throws JSONException {
		super.fillRequestData(reqData);
		
		// pay_type is left out entirely when null or empty, so the server sees it only when a type
		// is given.
		if (payType != null && !"".equals(payType)) {
			reqData.put("pay_type", payType);
		}
	}
}
