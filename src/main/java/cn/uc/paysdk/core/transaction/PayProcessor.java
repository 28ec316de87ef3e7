/*
 * Base class for payment processors. start and destroy are the public entry points, and they call
 * startPay and stop, which each channel implements. Subclasses share the context and payment data
 * given to the constructor.
 */
package cn.uc.paysdk.core.transaction;

import android.content.Context;

import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.core.pay.PaymentData;

/**
 * 支付处理器基类：每个支付通道一个实现，由PayCtrl创建并在退出时销毁。
 */
public abstract class PayProcessor {

	protected Context context;
	protected PaymentData paymentData;

	public PayProcessor(Context context, PaymentData paymentData) {
		this.context = context;
		this.paymentData = paymentData;
	}

	public void start(PayCallback callback) {
		startPay(callback);
	}

	public void destroy() {
		stop();
	}

	public abstract void stop();

	public abstract void startPay(PayCallback callback);
}
