/*
 * Turns a caller's payment bundle into a concrete payment processor or an operator handler call.
 * handlePayRequest stores the bundle as the pending request and authorizes again in the background
 * when authState is not 3. It then either builds PaymentData and picks channels from the server's
 * pay categories, or sends the bundle straight to the operator handler. With no channel, several
 * channels, or a single WeChat or listed Alipay channel, it asks the host through CoreDispatcher
 * to show a selector. doPay creates one processor per channel and tracks it in activePayments
 * until its result arrives (WeChat ones stay until exit).
 */
package cn.uc.paysdk.core.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.config.util.PackageInfoUtil;
import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.model.PayChannel;
import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.channel.config.ChannelConfigManager;
import cn.uc.paysdk.core.order.AuthRequest;
import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.order.VerifyCodeOrderFlow;
import cn.uc.paysdk.core.payment.PaymentHandler;
import cn.uc.paysdk.core.payment.PaymentManager;
import cn.uc.paysdk.core.ui.PayRecorder;
import cn.uc.paysdk.core.transaction.AlipayPayProcessor;
import cn.uc.paysdk.core.transaction.OperatorPayProcessor;
import cn.uc.paysdk.core.transaction.PayProcessor;
import cn.uc.paysdk.core.transaction.WeChatPayTransaction;
import cn.uc.paysdk.core.transaction.operator.OperatorBaseData;
import cn.uc.paysdk.core.transaction.operator.OperatorConstants;
import cn.uc.paysdk.core.utils.PayStatistics;
import cn.uc.paysdk.core.utils.SystemUtils;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayCtrl {
	public static boolean enabled = true;
	private static final String LOG_TAG = "PayCtrl";
	/**
	 * Singleton that holds activePayments; the static entry points all go through it.
	 */
	private static PayCtrl instance = new PayCtrl();
	/**
	 * Set by checkOperatorFallback when it appends OPERATOR_CHINA_MOBILE itself. startPay then
	 * opens the selector without the operator option.
	 */
	private static boolean payCodeFallback = false;

	/**
	 * 回调通用对象，用于包装为不同通道的回调对象。
	 */
	public interface PayCallback {
		void onPayResult(int status, Bundle result);
	}

	private PayCtrl() {
	}

	/**
	 * 缓存支付状态
	 */
	private final Map<String, PayProcessor> activePayments = new ConcurrentHashMap<String, PayProcessor>();

	/**
	 * Stores the channel code as the data's extra, then maps the channel to a processor.
	 * ALIPAY_202, ALIPAY_201 and ALIPAY_207 share AlipayPayProcessor with ALIPAY_BANK but use a
	 * different order-create action string. Only operator processors receive the order-create
	 * result, and unlisted channels yield null.
	 */
	private PayProcessor createProcessor(PayChannel channel, Context context,
			final PaymentData data, VerifyCodeOrderFlow.OrderCreateResult orderCreateResult) {

		data.setExtra(channel.getCode());

		PayProcessor payProcessor = null;

		switch (channel) {
		case ALIPAY_202:
		case ALIPAY_201:
		case ALIPAY_207:
			payProcessor = new AlipayPayProcessor(context, data,
					"cn.uc.paysdk.alipay.order.create");
			break;
		case ALIPAY_BANK:
			payProcessor = new AlipayPayProcessor(context, data,
					"cn.uc.paysdk.bank.order.create");
			break;
		case WECHAT:
		case NOW_WECHAT_SDK:
			payProcessor = new WeChatPayTransaction(context, data);
			break;
		case OPERATOR_CHINA_MOBILE:
		case OPERATOR_CHINA_UNICOM:
		case OPERATOR_CHINA_TELECOM:
			payProcessor = new OperatorPayProcessor(context, data);
			((OperatorPayProcessor) payProcessor).setOrderCreateResult(orderCreateResult);
			break;
		default:
			payProcessor = null;
			break;
		}
		return payProcessor;
	}

	/**
	 * 按服务器响应返回当前支付数据可用的支付类型列表。
	 * 
	 * @param data
	 *            当前的支付数据
	 * @return 支持的支付渠道列表。注意：没有可用的支付渠道时返回长度为0的列表，而不是null。
	 */
	private static List<PayChannel> getAvailablePayTypes(PaymentData data) {
		// A category applies when any of its values is 0 (a wildcard) or equals Double.valueOf of
		// the data's channel code. For example, values [6.0, 12.0] match code "6" but not "6.5".
		// Pay types in an applying category are checked in order, and that category's scan stops
		// after the first available operator or WeChat channel. A channel listed by two applying
		// categories is added twice.
		List<AuthResponse.PayCategory> payCategories = ChannelConfigManager
				.getInstance().getPayCategories();
		List<PayChannel> result = new ArrayList<PayChannel>();

		for (AuthResponse.PayCategory cat : payCategories) {
			boolean matched = false;

			for (Double value : cat.getValues()) {
				// 通配
				if (value == 0) {
					matched = true;
					break;
				}
				if (value.equals(Double.valueOf(data.getChannelCode()))) {
					matched = true;
					break;
				}
			}

			if (!matched) {
				continue;
			}

			for (String payType : cat.getPayTypeList()) {
				boolean available = false;

				PayChannel channel = PayChannel.fromCode(payType);
				if (channel != null) {
					switch (channel) {
					case ALIPAY_207:
						available = true;
						break;
					case ALIPAY_BANK:
						available = true;
						break;
					case WECHAT:
					case NOW_WECHAT_SDK:
						if (SystemUtils.isWeChatPaySupported()) {
							// 需要判断插件包是否存在
							if (channel == PayChannel.NOW_WECHAT_SDK) {
								try {
									// NOW_WECHAT_SDK counts only when WeChat pay is supported and
									// the named plugin class can be loaded. Plain WECHAT needs
									// only the first check.
									Class.forName("com.ipaynow.plugin.api.IpaynowPlugin");
									available = true;
								} catch (Exception e) {
									available = false;
								}
							} else {
								available = true;
							}
						}
						break;
					case OPERATOR_CHINA_UNICOM:
					case OPERATOR_CHINA_TELECOM:
					case OPERATOR_CHINA_MOBILE:
						// Operator channels depend on PackageInfoUtil for the current activity.
						// ALIPAY_202, ALIPAY_201 and codes that fromCode does not recognize are
						// never added.
						if (PackageInfoUtil.isOperatorPayAvailable(SdkConfig.activity)) {
							available = true;
						}
						break;
					default:
						available = false;
						break;
					}
				}
				if (available) {
					result.add(channel);

					if (isOperatorChannel(channel)
							|| isWeChatChannel(channel)) {
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 退出分发处理器,停掉所有现有的handler。
	 * 
	 */
	public static void exit() {
		// Called by CommonCommander on ExitSdk.
		PayCtrl.instance.destroyProcessors();
	}

	/**
	 * Asks the host, through the core dispatcher callback, to start an activity.
	 * showPayTypeSelector passes WorkTypes.WORK_TYPE_SHOW.
	 */
	private static void dispatchActivityWork(int type) {
		// The host gets callback code 0 with an "intent" parcelable whose "data" extra carries
		// from=core and the work type. Starting the intent is left to that callback.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("from", "core");
		bundle.putInt(WorkTypes.WORK_TYPE_KEY, type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("data", bundle);
		Bundle callbackData = new Bundle();
		callbackData.putParcelable("intent", intent);
		CoreDispatcher.getInstance().getCallbackListener().callback(0, callbackData);
	}

	private void showPayTypeSelector(Context context, PaymentData data,
			List<PayChannel> types) {
		// For channels with codes "a" and "b", typeList becomes "a,b". paymentTypeList keeps its
		// trailing comma. A null list leaves both empty.
		String typeList = "";
		String paymentTypeList = "";
		if (types != null) {
			for (PayChannel c : types) {
				typeList += (c.getCode()) + ",";
				paymentTypeList += PayStatistics.getPaymentType(c) + ",";
			}
			if (typeList.endsWith(",")) {
				typeList = typeList.substring(0, typeList.length() - 1);
			}
		}

		// 补充额外数据
		data.setExtra(typeList);

		// Records the data, which now carries the comma-joined channel codes as its extra, before
		// asking the host to show the selector.
		PayRecorder.record(data);

		dispatchActivityWork(WorkTypes.WORK_TYPE_SHOW);

		// Reports the payment-type string, with its trailing comma, plus 1/0 flags for whether
		// WeChat is installed and whether an upgrade is needed.
		Logs.stat(LOG_TAG, "SelectPay", "payTypeList=" + paymentTypeList
				+ "&isWXInstalled=" + (SystemUtils.isWeChatInstalled(context) ? 1 : 0)
				+ "&needUpgrade=" + (SystemUtils.needUpgrade() ? 1 : 0));
	}

	// 回调封装处理器，用于在回调时处理引用销毁
	private void doPay(Context context, PayChannel channel, PaymentData data,
			VerifyCodeOrderFlow.OrderCreateResult orderCreateResult, final PayCallback callback) {
		// The payment type is computed once here so the callback can report it later.
		final int paymentType = PayStatistics.getPaymentType(channel);
		Logs.d("PaySequence", "doPay[orderId:" + data.getSessionToken()
				+ "][method:" + channel.getCode() + "]");

		// 选择通道并直接执行支付
		PayProcessor processor = createProcessor(channel, context, data, orderCreateResult);
		// 将当前的支付记录到活动通道
		final String key = processor.toString();
		// Keyed by the processor's toString so the callback can remove exactly this entry.
		// destroyProcessors destroys whatever is still in the map.
		activePayments.put(key, processor);

		// 启动
		processor.start(new PayCallback() {
			@Override
			public void onPayResult(int status, Bundle result) {
				// WeChat processors stay in activePayments after their result and are cleared only
				// by exit.
				if (channel != PayChannel.WECHAT
						&& channel != PayChannel.NOW_WECHAT_SDK) {
					// 销毁完成的支付
					activePayments.remove(key);
				}
				// Statuses 2 and 3 are not recorded. Status 0 records pay_success and any other
				// value records pay_failure, so status 1 gives pay_failure. The caller's callback,
				// when given, receives every status.
				if (status != 2
						&& status != 3) {
					String action = (status == 0 ? "pay_success"
							: "pay_failure");
					PayStatistics.record(LOG_TAG, action,
							"order=" + data.getAppId() + "&payment="
									+ paymentType + "&money="
									+ data.getChannelCode());
				}
				if (callback != null)
					callback.onPayResult(status, result);
			}
		});
	}

	public static void payWithContext(Context context, String payType, PaymentData data,
			PayCallback callback) {
		// Pays on a channel code directly, skipping channel discovery and the selector, and passes
		// no order-create result.
		PayChannel target = PayChannel.fromCode(payType);
			instance.doPay(context, target, data, null, callback);
	}

	private static void startPay(Context context, String appName, String orderId,
			String orderAmount, String productName, String attachInfo, String notifyUrl) {
		PayStatistics.record(LOG_TAG, "start_pay", "money="
				+ orderAmount);
		// 构建支付数据参数
		PaymentData data = new PaymentData();
		data.setOrderId(appName);
		data.setSessionToken(orderId);
		data.setChannelCode(orderAmount);
		data.setAmount(productName);
		data.setSubject(attachInfo);
		data.setNotifyUrl(notifyUrl);

		// The result is a mutable list, so checkOperatorFallback can append to it.
		List<PayChannel> payTypes = PayCtrl.getAvailablePayTypes(data);

		checkOperatorFallback(payTypes);

		// 不待支持通道
		if (payTypes.size() == 0) {
			// With no channel the selector still opens, with an empty list.
			instance.showPayTypeSelector(context, data, payTypes);
		}
		// 单一通道
		else if (payTypes.size() == 1) {
			PayChannel type = payTypes.get(0);
			// A single operator channel pays directly through postPay only when the channel type
			// is "SELF" and the pending bundle has a non-empty pay_code. Otherwise the selector
			// opens, without the operator option if that option came only from the fallback.
			// Example: the server offers no channel, the bundle has pay_code "123" and an operator
			// config exists under "SELF". The fallback adds OPERATOR_CHINA_MOBILE, the list size
			// is 1, and the bundle goes to postPay.
			if (isOperatorChannel(type)) {

				String operatorPayCode = (pendingPayBundle != null ? pendingPayBundle
						.getString("pay_code") : null);
				if (!GlobalVars.channelType.equals("SELF")
						|| TextUtils.isEmpty(operatorPayCode)) {

					if (!payCodeFallback) {
						// 无计费代码则为传统流程直接进入支付选择界面
						instance.showPayTypeSelector(context, data, payTypes);
					} else {
						// 选择界面不再提供运营商选择
						instance.showPayTypeSelector(context, data, null);
					}
					return;
				}
				postPay(pendingPayBundle);
			}
			else if (type.equals(PayChannel.WECHAT)
					|| type.equals(PayChannel.NOW_WECHAT_SDK)
					|| type.equals(PayChannel.ALIPAY_207)
					|| type.equals(PayChannel.ALIPAY_BANK)) {

				// A single WeChat, ALIPAY_207 or ALIPAY_BANK channel still goes through the
				// selector instead of paying at once.
				instance.showPayTypeSelector(context, data, payTypes);
			} else {
				instance.doPay(context, payTypes.get(0), data, null, null);
			}
		}
		// 多通道，提供用户选择
		else {
			instance.showPayTypeSelector(context, data, payTypes);
		}

	}

	/**
	 * 接收调用者的支付请求
	 * 
	 **/
	public static void handlePayRequest(Bundle bundle) {
		// Kept before authorization because checkOperatorFallback, startPay, resumePay and
		// getPayCode read it later.
		pendingPayBundle = bundle;
		// Not yet authorized, so authorization runs again in the background. On success authState
		// becomes 3, and the channel becomes "OTHER" if operator SMS is unsupported. On failure, a
		// "SELF" channel with an operator config posts the bundle straight to the operator
		// handler. Otherwise startPayProcess runs with authState still not 3, which opens an empty
		// selector.
		if (GlobalVars.authState != 3) {
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (1 == AuthRequest.authorize()) {
						GlobalVars.authState = 3;
						if (!GlobalVars.operatorSmsSupported) {
							GlobalVars.channelType = "OTHER";
						}
					} else {
						if (GlobalVars.channelType
								.equals("SELF") && SdkConfig.operatorConfig.length() > 0) {
							postPay(bundle);
							return;
						}

					}

					startPayProcess(bundle);
				}
			});
		} else {

			// Already authorized, so processing runs on the calling thread.
			startPayProcess(bundle);
		}
	}

	public static void payWithOrderListener(String channel, PaymentData data,
			VerifyCodeOrderFlow.OrderCreateResult orderCreateResult,
			PayCallback callback) {
		// Uses SdkConfig.activity as the context and forwards the order-create result, which only
		// operator processors use.
		instance.doPay(SdkConfig.activity, PayChannel.fromCode(channel), data, orderCreateResult, callback);
	}

	public static void payWithCallback(String channel, PaymentData data,
			 PayCallback callback) {
		instance.doPay(SdkConfig.activity, PayChannel.fromCode(channel), data, null, callback);
	}

	/**
	 * 服务器没有返回运营商支付方式但是SDK接入参数中有, 则添加运营商支付方式
	 * 
	 * @param payTypes
	 *            服务器返回的支付方式列表
	 */
	private static void checkOperatorFallback(List<PayChannel> payTypes) {
		// Reset on each call so an earlier fallback does not carry over to this request.
		payCodeFallback = false;
		boolean hasOperatorChannel = false;
		for (PayChannel type : payTypes) {
			if (isOperatorChannel(type)) {
				hasOperatorChannel = true;
				break;
			}
		}
		String payCode = null;
		if (pendingPayBundle != null) {
			payCode = pendingPayBundle.getString("pay_code");
		}
		// Whatever the configured operator type, the appended channel is always
		// OPERATOR_CHINA_MOBILE, and it is added only when the server listed no operator channel.
		if (!hasOperatorChannel && payCode != null && payCode.length() > 0
				&& GlobalVars.channelType.equals("SELF")
				&& SdkConfig.operatorConfig.length() > 0) {
			payTypes.add(PayChannel.OPERATOR_CHINA_MOBILE);
			payCodeFallback = true;
		}
	}

	private static boolean isOperatorChannel(PayChannel type) {
		return type.equals(PayChannel.OPERATOR_CHINA_MOBILE)
				|| type.equals(PayChannel.OPERATOR_CHINA_UNICOM)
				|| type.equals(PayChannel.OPERATOR_CHINA_TELECOM);
	}

	private static boolean isWeChatChannel(PayChannel type) {
		return type.equals(PayChannel.WECHAT)
				|| type.equals(PayChannel.NOW_WECHAT_SDK);
	}

	/**
	 * Replaced by each handlePayRequest call and not cleared afterwards, so resumePay and
	 * getPayCode always see the latest request.
	 */
	private static Bundle pendingPayBundle = null;

	public static void resumePay() {
		// Re-sends the pending bundle to the operator handler synchronously, under the same "SELF"
		// and operator-config conditions as the fallback.
		if (GlobalVars.channelType
				.equals("SELF") && pendingPayBundle != null && SdkConfig.operatorConfig.length() > 0) {
			dispatchPayOrder(pendingPayBundle);
		}
	}

	public static String getPayCode() {
		// Returns "" when there is no pending bundle, but null when the bundle lacks pay_code.
		return pendingPayBundle != null ? pendingPayBundle.getString("pay_code")
				: "";
	}

	private void destroyProcessors() {
		// Each processor is destroyed before the map is cleared, so none stays referenced after
		// exit.
		for (PayProcessor p : activePayments.values()) {
			p.destroy();
		}
		activePayments.clear();
	}

	private static void startPayProcess(Bundle bundle) {
		String appName = bundle.getString("app_name");
		String orderId = bundle.getString("cp_order_id");
		String orderAmount = bundle.getString("order_amount");
		String productName = bundle.getString("product_name");
		String attachInfo = bundle.getString("attach_info");
		String notifyUrl = bundle.getString("notify_url");

		// 尚未鉴权成功时只显示选择界面
		if (GlobalVars.authState != 3) {
			// Without authorization the selector opens on an empty PaymentData with no channel
			// list, and the bundle fields read above go unused.
			instance.showPayTypeSelector(SdkConfig.activity, new PaymentData(), null);
		} else {
			startPay(SdkConfig.activity, appName, orderId, orderAmount, productName, attachInfo,
					notifyUrl);
		}
	}

	private static void postPay(final Bundle bundle) {
		// Defers the dispatch to GlobalVars.handler, so the operator handler is called on that
		// handler's thread even when the caller is the background authorization task.
		GlobalVars.handler.post(new Runnable() {
			public void run() {
				dispatchPayOrder(bundle);
			}
		});
	}

	private static void dispatchPayOrder(Bundle bundle) {
		try {
			int operatorType = OperatorConstants
					.getOperatorType(SdkConfig.operatorConfig);
			String paycode = bundle.getString("pay_code");
			String productName = bundle.getString("product_name");
			String productPrice = bundle.getString("order_amount");
			String attach = bundle.getString("attach_info");
			String oper = bundle.getString("cp_order_id");
			if (attach == null)
				attach = "";
			if (oper == null)
				oper = "";
			// pay_code, product_name and order_amount are required. A missing one is reported with
			// an empty order id and the pay code, and nothing is paid.
			if (TextUtils.isEmpty(paycode) || TextUtils.isEmpty(productName)
					|| TextUtils.isEmpty(productPrice)) {
				OrderResponseChecker
						.reportError(SdkConfig.activity, "", paycode,
								"paycode, productName, productPrice不能为空");
				Logs.e(LOG_TAG, ErrorCodes.ERROR_CODE_6014,
						"运营商SDK支付失败原因 : paycode, productName, productPrice不能为空");
				return;
			}
			OperatorBaseData data = new OperatorBaseData();
			data.setTradeId(paycode);
            data.setOrderId(productName);
			data.setPrdName(productPrice);
			data.setOper(oper);
			data.setOrderAmt(attach);
			PaymentHandler payHandler = null;
			PaymentManager payManager = PaymentManager
					.getInstance(SdkConfig.activity);
			switch (operatorType) {
			case OperatorConstants.OPERATOR_CMCC:
				// 三位计费代码使用另一种支付实现
				int impl = 1;
				// A three-character pay code loads implementation 2 and any other length loads 1.
				// These are the same types tried during OPERATOR_CMCC initialization.
				if (paycode.length() == 3) {
					impl = 2;
				}
				payManager.loadHandler(impl, bundle);
				payHandler = payManager.getHandler();
				if (payHandler != null) {
					payHandler.pay(SdkConfig.activity,
							data);
				} else {
					OrderResponseChecker
							.reportError(SdkConfig.activity, "", paycode,
									"找不到运营商支付类， 请检查SDK是否正确接入！");
				}
				break;
			// No handler is loaded on this path. Other operators use whichever handler
			// PaymentManager currently holds, such as the one loaded during initialization.
			default:
				payHandler = PaymentManager.getInstance(
						SdkConfig.activity).getHandler();
				if (payHandler != null) {
					payHandler.pay(SdkConfig.activity,
							data);
				} else {
					OrderResponseChecker
							.reportError(SdkConfig.activity, "", paycode,
									"找不到运营商支付类， 请检查SDK是否正确接入！");
				}
				break;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
