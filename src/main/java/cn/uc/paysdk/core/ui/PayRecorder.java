/*
 * Holds one static payment record. Each record call replaces the previous one, and getPaymentData
 * returns null until the first call.
 */
package cn.uc.paysdk.core.ui;

import cn.uc.paysdk.core.pay.PaymentData;

/**
 * 记录当前待支付的订单，供支付界面使用
 */
public class PayRecorder {
	private static PaymentData paymentData;

	public static void record(PaymentData data) {
		paymentData = data;
	}

	public static PaymentData getPaymentData() {
		return paymentData;
	}
}
