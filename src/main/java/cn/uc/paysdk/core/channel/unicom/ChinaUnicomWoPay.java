/*
 * Drives the Unicom Wo Store SDK by reflection. loadSdk resolves its Utils class and
 * result-listener interface into static fields. doPay gets the Utils instance, wraps a
 * PayResultHandler in a listener proxy and calls pay with the trade id. The proxy's PayResult
 * callback is unpacked and routed to handlePayResult, which records statistics, notifies through
 * OrderResponseChecker and updates the stored order's result. The order id reaches the handler
 * through a static field written by doPay, and loadSdk must succeed before doPay.
 */
package cn.uc.paysdk.core.channel.unicom;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.transaction.operator.OperatorBaseData;
import cn.uc.paysdk.core.transaction.operator.OperatorConstants;
import cn.uc.paysdk.core.transaction.operator.OperatorSyncOrderDao;
import cn.uc.paysdk.core.utils.PayStatistics;
import cn.uc.paysdk.core.utils.ReflectUtils;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 中国联通运营商-[联通沃商店]SDK(v2.1.1)的反射。
 */
public class ChinaUnicomWoPay extends cn.uc.paysdk.core.channel.OperatorPay {

	/** [联通沃商店]-Utils类。 */
	private static Class<?> utilsClass;

	/** [联通沃商店]-支付结果回调接口。 */
	private static Class<?> listenerClass;

	/** 当前支付的订单号，供回调使用。 */
	static private String orderId;

	@Override
	public boolean loadSdk(Context context, Bundle savedInstanceState) {
		boolean result = false;
		try {
			// A failure of either lookup returns false; utilsClass stays set if only the listener
			// lookup throws.
			utilsClass = Class.forName("com.unicom.dcLoader.Utils");
			listenerClass = Class.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
			result = true;
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public int getOperatorType() {
		return 4;
	}

	@Override
	public void initSdk(Context context, Bundle savedInstanceState) {
		// SDK中不需要初始化。
	}

	@Override
	public void showCashier(Context context, Bundle savedInstanceState) {
		// 无需处理。
	}

	@Override
	protected void doPay(Context context, OperatorBaseData operatorData) {

		// 保存订单号，供静态回调处理类使用
		orderId = payOrderId;

		// 获取Utils实例
		Object utils = ReflectUtils.invokeStaticWithArgs(utilsClass, "getInstances", new Object[0]);

		// 回调接口初始化，新建回调代理对象并将接口加入到代理内置接口列表中
		Class<?>[] interfaces = new Class[] { listenerClass };
		Object payResultListener = Proxy.newProxyInstance(getClass().getClassLoader(), interfaces, new PayResultHandler(context));
		// 反射调用Utils.pay(Context, String, UnipayPayResultListener)
		ReflectUtils.invokeMethod(utils, "pay", new Class[] { Context.class, String.class, listenerClass }, new Object[] { context, operatorData.getTradeId(), payResultListener });
	}

	/** 日志用标签。 */
	private static final String LOG_TAG = "ChinaUnicomWoV2_1_1Reflect";

	@Override
	public String getOperatorName() {
		return "CU";
	}

	@Override
	public int getInitMode() {
		return 0;
	}

	@Override
	public String getSdkVersion() {
		return "v2.1.1";
	}

	/**
	 * 联通沃SDK计费结果回调接口处理类。
	 */
	private static class PayResultHandler implements InvocationHandler {

		/** 传入Utils.pay(context, ...)方法的上下文。 */
		private Context context;

		/**
		 * 构造计费结果回调接口处理类。
		 * 
		 * @param context
		 *            传入Utils.pay(context, ...)方法的上下文
		 */
		public PayResultHandler(Context context) {
			this.context = context;
		}

		/**
		 * [联通沃商店]SDK结算回调。
		 * 
		 * @param paycode
		 *            购买道具代码。
		 * @param resultcode
		 *            购买结果状态码(1:成功, 2:失败, 3:取消)
		 * @param type
		 *            购买返回码（未使用）
		 * @param errorinfo
		 *            购买结果信息
		 */
		public void handlePayResult(String paycode, int resultcode, int type, String errorinfo) {
			// Only result code 1 is recorded as pay_success. Codes 2, 3 and any other value are
			// recorded as pay_failure, always with the fixed payment value 9.
			PayStatistics.record(LOG_TAG, (resultcode == 1) ? "pay_success" : "pay_failure",
					"order=" + orderId + "&payment=9");

			// Codes other than 1, 2 and 3 match no case; for example 4 only produces the
			// statistics record, with no notification or order update.
			switch (resultcode) {
			// Success persists the result before notifying, the reverse of the order used by the
			// failure and cancel branches.
			case 1:
				// 购买成功
				OperatorSyncOrderDao.updatePayResult(orderId, "", ChinaUnicomWoPay.getPayType(), OperatorConstants.FLAG_TRUE);
				OrderResponseChecker.notifyPaySuccess(context, "", orderId, paycode);
				break;
			case 2:
				// 购买失败
				Logs.d(LOG_TAG, "中国联通运营商SDK支付失败, 通知CP");
				OrderResponseChecker.notifyPayFailure(context, orderId, paycode, errorinfo);
				Logs.d(LOG_TAG, "中国联通运营商SDK支付失败原因 = " + errorinfo + "paycode=" + paycode);
				OperatorSyncOrderDao.updatePayResult(orderId, "", ChinaUnicomWoPay.getPayType(), OperatorConstants.FLAG_FALSE);
				break;
			// A cancel is reported exactly like a failure, with the SDK's errorinfo as the reason
			// and a false flag.
			case 3:
				// 购买取消
				Logs.d(LOG_TAG, "中国联通运营商SDK支付取消, 通知CP");
				OrderResponseChecker.notifyPayFailure(context, orderId, paycode, errorinfo);
				Logs.d(LOG_TAG, "中国联通运营商SDK支付被取消 = " + errorinfo + "paycode=" + paycode);
				OperatorSyncOrderDao.updatePayResult(orderId, "", ChinaUnicomWoPay.getPayType(), OperatorConstants.FLAG_FALSE);
				break;
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Only a four-argument PayResult call is handled. The two Integer arguments are
			// unboxed, and type is passed on but not read.
			String methodName = method.getName();

			// SDK-UnipayPayResultListener(V2.1.1)
			if ("PayResult".equals(methodName) && args.length == 4) {
				String paycode = (String) args[0];
				int resultcode = (Integer) args[1];
				int type = (Integer) args[2];
				String errorinfo = (String) args[3];
				handlePayResult(paycode, resultcode, type, errorinfo);
			}

			// null is returned for every call, including unmatched ones.
			return null;
		}

	}
}
