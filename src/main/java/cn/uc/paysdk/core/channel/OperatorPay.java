/*
 * Base class for operator SDK payments. init loads the concrete SDK, throws if loading fails, and
 * then initializes it. pay stores the order in the operator sync DAO and in OrderStore under a
 * fresh random trade id, then passes it to the subclass's doPay. payOrderId is overwritten on
 * every pay, so it holds only the latest payment on this instance.
 */
package cn.uc.paysdk.core.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.payment.PaymentHandler;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.transaction.operator.OperatorBaseData;
import cn.uc.paysdk.core.transaction.operator.OperatorSdkOrderData;
import cn.uc.paysdk.core.transaction.operator.OperatorSyncOrderDao;
import cn.uc.paysdk.lib.logger.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 运营商SDK支付基类：记录本地订单后交给具体运营商SDK支付。
 */
public abstract class OperatorPay implements PaymentHandler {

	private static final String TAG = "OperatorPay";

	/** 当前支付的本地订单号。 */
	protected String payOrderId;

	/** 当前时间（yyyyMMddHHmmss），用作订单的完成时间。 */
	public static String getPayType() {
		// A new SimpleDateFormat is made per call because that class is not thread-safe. It uses
		// the device's local time zone, which matches the order_time strings OrderStore compares.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	@Override
	public void init(Activity activity, Bundle bundle) {
		// A failed load throws, so initSdk never runs on an SDK that did not load.
		if (!loadSdk(activity, bundle)) {
			throw new RuntimeException("运营商SDK加载失败:" + getOperatorName());
		}
		initSdk(activity, bundle);
	}

	/**
	 * data由PayCtrl.dispatchPayOrder填充：tradeId为计费代码，orderId为道具名称，prdName为价格，
	 * oper为CP订单号，orderAmt为附加信息。
	 */
	@Override
	public void pay(Activity activity, OperatorBaseData data) {
		// A random UUID with its dashes removed gives a 32-character hexadecimal local trade id.
		payOrderId = UUID.randomUUID().toString().replace("-", "");
		String orderTime = getPayType();
		OperatorSdkOrderData order = new OperatorSdkOrderData();
		order.setTradeId(payOrderId);
		// Fields are remapped from the incoming data. Its oper (CP order number) becomes orderId,
		// orderId becomes prdName, prdName becomes orderAmt, tradeId becomes billCode, and
		// orderAmt becomes attachInfo.
		order.setOrderId(data.getOper());
		order.setPrdName(data.getOrderId());
		order.setOrderAmt(data.getPrdName());
		order.setOper(getOperatorName());
		order.setBillCode(data.getTradeId());
		order.setOrderTime(orderTime);
		order.setApnType(SdkConfig.channelInfo);
		order.setAttachInfo(data.getOrderAmt());
		// Both records are written before doPay, so the order is stored whatever doPay does.
		// OrderStore starts it with query_count 0 and no status.
		OperatorSyncOrderDao.saveOrder(order);
		OrderStore.saveOrder(payOrderId, orderTime, data.getOrderAmt());
		Logs.d(TAG, "运营商SDK支付[tradeId:" + payOrderId + "][oper:" + getOperatorName() + "]");
		doPay(activity, data);
	}

	public abstract boolean loadSdk(Context context, Bundle savedInstanceState);

	public abstract int getOperatorType();

	public abstract String getOperatorName();

	public abstract void initSdk(Context context, Bundle savedInstanceState);

	public abstract void showCashier(Context context, Bundle savedInstanceState);

	protected abstract void doPay(Context context, OperatorBaseData operatorData);

	public abstract int getInitMode();

	public abstract String getSdkVersion();
}
