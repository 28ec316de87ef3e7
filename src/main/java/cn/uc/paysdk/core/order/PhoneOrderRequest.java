/*
 * Order-creation request for phone-number or SMS payment. It sends the base order fields plus
 * phone, operator and the SIM ICCID under the phone order create action.
 */
package cn.uc.paysdk.core.order;

import cn.uc.paysdk.config.util.PackageInfoUtil;
import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.pay.PaymentData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 手机号/短信 请求生成订单类
 */
public class PhoneOrderRequest extends BaseOrderRequest{
	
	private static final String ACTION = "cn.uc.paysdk.phone.order.create";
	
	private final String operator;
	private final String phone;
	
	/** 短信支付独有
	 * 生成订单
	 * @param order 订单
	 *@param operator 运营商标识
	 *@param phone 手机号
	 */
	public PhoneOrderRequest(PaymentData order,String operator,String phone) {
		super(order);
		this.operator = operator;
		this.phone = phone;
	}

	@Override
	public String getService() {
		return ACTION;
	}

	@Override
	public void fillRequestData(JSONObject reqData) throws JSONException {
		super.fillRequestData(reqData);
		
		// A non-empty phone replaces the phone value the base class already put from SdkConfig,
		// because JSONObject.put overwrites an existing key. An empty phone leaves that earlier
		// value in place.
		if (phone != null && !"".equals(phone)) {
			reqData.put("phone", phone);
		}
		reqData.put("operator", operator);
		reqData.put("iccid", PackageInfoUtil.getIccid(SdkConfig.context));
	}
}
