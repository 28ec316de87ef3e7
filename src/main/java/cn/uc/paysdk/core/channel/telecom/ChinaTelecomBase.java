/*
 * Loads the China Telecom Egame payment classes by reflection and turns the SDK's listener
 * callbacks into this payment layer's result handling. loadSdk stores the context and resolves
 * EgamePay and EgamePayListener into static fields. Subclasses use those fields to build a
 * listener proxy and call pay. PayCallbackHandler is that proxy's handler: it maps paySuccess,
 * payFailed and payCancel to a statistics record, an update of the stored order's result and a
 * notification through OrderResponseChecker. The static reflectMode is shared by all instances and
 * is set by subclasses to say whether the SDK takes a Context or an Activity.
 */
package cn.uc.paysdk.core.channel.telecom;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.transaction.operator.OperatorConstants;
import cn.uc.paysdk.core.transaction.operator.OperatorSyncOrderDao;
import cn.uc.paysdk.core.utils.PayStatistics;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 中国电信运营商SDK的反射。
 */
public abstract class ChinaTelecomBase extends cn.uc.paysdk.core.channel.OperatorPay {

	/** 传入上下文参数调用反射方法。 */
	protected static final int CONTEXT_MODE = 1;

	/** 传入Activity参数调用反射方法。 */
	protected static final int ACTIVITY_MODE = 2;

	/** SDK初始化的反射模式（上下文，Activity），取反射成功的模式。 */
	protected static int reflectMode = ACTIVITY_MODE;

	/** 电信SDK反射-日志用标签。 */
	private static final String LOG_TAG = "ChinaTelecomEgameReflect";

	/** 中国电信运营商SDK的"EgamePay"计费类。 */
	static Class<?> EGAME_PAY_CLASS = null;

	/** 中国电信运营商SDK的"EgamePayListener"计费回调接口。 */
	static Class<?> EGAME_PAY_LISTENER_CLASS = null;

	/** 加载SDK时传入的上下文。 */
	Context context = null;

	@Override
	public boolean loadSdk(Context context, Bundle savedInstanceState) {
		// Subclasses reuse this context later, for example when probing the init mode, so loadSdk
		// must run before them.
		this.context = context;
		boolean result = false;
		// Both classes must resolve for a true result; if the first lookup succeeds and the second
		// throws, EGAME_PAY_CLASS stays set while false is returned.
		try {
			EGAME_PAY_CLASS = Class.forName("cn.egame.terminal.paysdk.EgamePay");
			EGAME_PAY_LISTENER_CLASS = Class.forName("cn.egame.terminal.paysdk.EgamePayListener");
			result = true;
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	@Override
	public int getOperatorType() {
		return 0;
	}

	@Override
	public String getOperatorName() {
		return "CT";
	}

	/*
	 * def: 中国电信运营商SDK的计费回调接口EgamePayListener的代理处理类。
	 */
	static class PayCallbackHandler implements InvocationHandler {

		/** 传入EgamePay.pay(context, ...)方法的上下文。 */
		private Context context;

		/** 中国电信的具体支付订单号.。 */
		private String orderId;

		/** 中国电信的具体支付道具名称。 */
		private String productName;

		/**
		 * orderId is the order written to statistics and to the sync DAO, and productName is what
		 * the success and failure notifications receive.
		 */
		public PayCallbackHandler(Context context, String orderId, String productName) {
			this.context = context;
			this.orderId = orderId;
			this.productName = productName;
		}

		/**
		 * 上报支付结果至统计SDK。
		 * 
		 * @param isSuccess
		 *            支付是否成功
		 */
		private void reportResult(boolean isSuccess) {
			// The payment parameter is fixed at 10 for every Telecom result; only the event name
			// changes between success and failure.
			PayStatistics.record(LOG_TAG, (isSuccess) ? "pay_success" : "pay_failure",
					"order=" + orderId + "&payment=10");
		}

		/**
		 * 计费成功
		 * 
		 * @param params
		 *            动态添加参数名和参数值。
		 */
		private void notifySuccess(Map<String, String> params) {
			reportResult(true);
			// Success persists the result before notifying, while failure and cancel notify first
			// and persist last; params is not read in any branch.
			OperatorSyncOrderDao.updatePayResult(orderId, "", ChinaTelecomBase.getPayType(), OperatorConstants.FLAG_TRUE);
			OrderResponseChecker.notifyPaySuccess(context, "", orderId, productName);
		}

		/**
		 * 计费失败
		 * 
		 * @param params
		 *            动态添加参数名和参数值。
		 * @param retCode
		 *            计费错误码
		 */
		private void notifyFailure(Map<String, String> params, int retCode) {
			reportResult(false);
			Logs.d(LOG_TAG, "中国电信运营商SDK支付失败, 通知CP");
			// describeError yields an empty string for codes outside its table, so the failure
			// reason may be blank.
			OrderResponseChecker.notifyPayFailure(context, orderId, productName, describeError(retCode));
			Logs.d(LOG_TAG, "道具" + productName + "支付失败：错误信息：" + describeError(retCode));
			OperatorSyncOrderDao.updatePayResult(orderId, "", ChinaTelecomBase.getPayType(), OperatorConstants.FLAG_FALSE);
		}

		/**
		 * 计费取消
		 * 
		 * @param params
		 *            动态添加参数名和参数值。
		 */
		@SuppressWarnings("unused")
		private void notifyCancel(Map<String, String> params) {
			reportResult(false);
			Logs.d(LOG_TAG, "中国电信运营商SDK支付取消, 通知CP");
			// A cancel reaches callers as a failure with the fixed text "Pay Canceled" and is
			// flagged false, just like a failure.
			OrderResponseChecker.notifyPayFailure(context, orderId, productName, "Pay Canceled");
			Logs.d(LOG_TAG, "道具" + productName + "支付已取消");
			OperatorSyncOrderDao.updatePayResult(orderId, "", ChinaTelecomBase.getPayType(), OperatorConstants.FLAG_FALSE);
		}

		/**
		 * 将中国电信错误码转成错误详细信息。
		 * 
		 * @param retCode
		 *            中国电信错误码
		 * @return 错误详细信息
		 */
		protected String describeError(int retCode) {
			// Stays empty for any code not listed; for example -999 returns "", while -104 returns
			// the non-Telecom-user message.
			String errorInfo = "";
			//@formatter:off
	        switch(retCode) {
	        case -300: errorInfo = "获取计费流水号网络异常"; break;
	        case -301: errorInfo = "获取计费流水号数据异常"; break;
	        case -201: errorInfo = "计费回调对象为空"; break;
	        case -105: errorInfo = "道具别名错误"; break;
	        case -104: errorInfo = "非电信用户"; break;
	        case -103: errorInfo = "应用校验失败，申报信息和当前产品不一致"; break;
	        case -102: errorInfo = "无法读取当前应用信息"; break;
	        case -101: errorInfo = "feeInfo.dat计费文件未找到或者数据读取异常"; break;
	        case -100: errorInfo = "Activity对象为空"; break;
	        case -14: errorInfo = "无法初始化实例"; break;
	        case -13: errorInfo = "文件拷贝错误"; break;
	        case -12: errorInfo = "MD5校验错误"; break;
	        case -11: errorInfo = "打开输出文件错误,外部SDK无法解包"; break;
	        case -10: errorInfo = "外部SDK无法读取，检查工程及打好的apk的assets/egame文件夹内是否缺少文件"; break;
	        case -2: errorInfo = "未获得到实例，init重复调用，或与pay方法调用间隔过短"; break;
	        case -200: errorInfo = "初始化失败，无法进行计费"; break;
	        case -106: errorInfo = "道具价格错误"; break;
	        case -203: errorInfo = "渠道ID数据异常"; break;
	        case -202: errorInfo = "计费道具别名错误"; break;
	        case -207: errorInfo = "计费短信发送失败"; break;
	        case -206: errorInfo = "计费方法调用过快"; break;
	        case -205: errorInfo = "自定义参数格式异常"; break;
	        case -204: errorInfo = "SERVICE_CODE数据异常"; break;
	        }
	        //@formatter:on
			return errorInfo;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Dispatches by method name only. paySuccess needs a Map as its first argument, and
			// payFailed needs exactly two arguments, with the second an Integer error code.
			// payCancel is checked separately from the first two branches.
			String methodName = method.getName();

			// 计费成功
			if ("paySuccess".equals(methodName) && args[0] instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> params = (Map<String, String>) args[0];
				notifySuccess(params);
			}
			// 计费失败
			else if ("payFailed".equals(methodName) && args.length == 2) {
				@SuppressWarnings("unchecked")
				Map<String, String> params = (Map<String, String>) args[0];
				// Unboxing expects a non-null Integer; for example -207 becomes the
				// SMS-send-failure text in describeError.
				int retCode = (Integer) args[1];
				notifyFailure(params, retCode);
			}
			// 计费取消
			if ("payCancel".equals(methodName)) {
				@SuppressWarnings("unchecked")
				Map<String, String> params = (Map<String, String>) args[0];
				notifyCancel(params);
			}

			// null is returned for every call, which suits the void listener callbacks.
			return null;
		}

	}
}
