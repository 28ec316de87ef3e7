/*
 * Lazy singleton that holds the single current operator payment handler. loadHandler replaces it
 * according to the operator type.
 */
package cn.uc.paysdk.core.payment;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.channel.telecom.ChinaTelecomV4Pay;
import cn.uc.paysdk.core.channel.unicom.ChinaUnicomWoPay;

/**
 * 按运营商类型加载对应的运营商SDK支付处理类（0：电信，4：联通；移动不提供）。
 */
public class PaymentManager {

	private static PaymentManager instance;
	private PaymentHandler handler;

	private PaymentManager() {
	}

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PaymentManager getInstance(Context context) {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	public void loadHandler(int type, Bundle bundle) {
		switch (type) {
		case 0:
			handler = new ChinaTelecomV4Pay();
			break;
		case 4:
			handler = new ChinaUnicomWoPay();
			break;
		// Any other type clears the handler, so getHandler then returns null and callers must
		// check before using it.
		default:
			handler = null;
			break;
		}
	}

	public PaymentHandler getHandler() {
		return handler;
	}
}
