/*
 * Order-creation request whose gateway service name the caller chooses, such as BANK_SERVICE or
 * ALIPAY_SERVICE. The payment data itself goes to BaseOrderRequest.
 */
package cn.uc.paysdk.core.order;

import cn.uc.paysdk.core.pay.PaymentData;

/** 构造产生支付订单服务请求 */
public class OrderCreateRequest extends BaseOrderRequest {
  public static final String BANK_SERVICE = "cn.uc.paysdk.bank.order.create";
  public static final String ALIPAY_SERVICE = "cn.uc.paysdk.alipay.order.create";
  private final String serviceName;

  public OrderCreateRequest(PaymentData data, String service) {
    super(data);
    this.serviceName = service;
  }

  @Override
  public String getService() {
    return this.serviceName;
  }
}
