/*
 * Contract for operator SDK payment handlers: init prepares the SDK with the activity and bundle,
 * and pay starts one payment.
 */
package cn.uc.paysdk.core.payment;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.transaction.operator.OperatorBaseData;

/**
 * 运营商SDK支付处理接口。
 */
public interface PaymentHandler {

	void init(Activity activity, Bundle bundle);

	void pay(Activity activity, OperatorBaseData data);
}
