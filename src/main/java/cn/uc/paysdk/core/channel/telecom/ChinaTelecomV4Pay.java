/*
 * Drives the Egame SDK by reflection. It probes whether an optional CheckTool class initialises
 * with the stored context, then picks Activity or Context as the parameter type. It calls
 * EgamePay.init with that type and later EgamePay.pay with a listener proxy. initSdk must run
 * before doPay, because it sets payParamType through getInitMode. loadSdk must run before both, so
 * that context and the reflected classes are set.
 */
package cn.uc.paysdk.core.channel.telecom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.transaction.operator.OperatorBaseData;
import cn.uc.paysdk.core.utils.ReflectUtils;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 中国电信运营商SDK-V4.0.6的反射。
 */
public class ChinaTelecomV4Pay extends ChinaTelecomBase {

	/** 电信SDK反射-日志用标签。 */
	private static final String LOG_TAG = "ChinaTelecomV4_0_6Reflect";

	/**
	 * SDK-EgamePay.pay()参数map中的道具别名键。
	 */
	private static final String TOOLS_ALIAS_KEY = "toolsAlias";

	/**
	 * SDK-EgamePay.pay()参数map中的支付优先级键。
	 */
	private static final String PRIORITY_KEY = "priority";

	/**
	 * SDK-EgamePay.init()/pay()-上下文参数类型。
	 */
	private Class<?> payParamType = null;

	@Override
	public void initSdk(Context context, Bundle savedInstanceState) {
		// Must come before getMethod, since payParamType stays null until getInitMode sets it.
		this.getInitMode();
		// 反射调用EgamePay.init(payParamType)
		try {
			Class<?> egame = Class.forName("cn.egame.terminal.paysdk.EgamePay");
			Method initMethod = egame.getMethod("init", payParamType);
			if (null != initMethod) {
				// init is static, so the receiver passed to invoke is ignored.
				initMethod.invoke(egame, context);
			} else {
				Logs.d(LOG_TAG, "EgamePay.init method = null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showCashier(Context context, Bundle savedInstanceState) {
		// 无需处理。
	}

	@Override
	protected void doPay(Context context, OperatorBaseData operatorData) {

		// 组装SDK-EgamePay.pay(V4.0.6)第二个参数：
		HashMap<String, String> params = new HashMap<String, String>();
		// The trade id serves as the tool alias and is also given to the callback handler as the
		// product name.
		params.put(TOOLS_ALIAS_KEY, operatorData.getTradeId()); // 道具别名
		params.put(PRIORITY_KEY, "sms"); // 支付方式(默认短信)

		// 反射调用EgamePay.pay(payParamType, Map, EgamePayListener)
		Object payCallback = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { EGAME_PAY_LISTENER_CLASS },
				new PayCallbackHandler(context, payOrderId, operatorData.getTradeId()));
		// Parameter types must match the SDK signature exactly, so the Context-or-Activity choice
		// from getInitMode decides which pay method is looked up.
		ReflectUtils.invokeStatic(EGAME_PAY_CLASS, "pay", new Class[] { payParamType, Map.class, EGAME_PAY_LISTENER_CLASS }, new Object[] { context, params, payCallback });
	}

	@Override
	public int getInitMode() {
		try {
			// Runs CheckTool.init with the context stored by loadSdk; any Throwable, including a
			// missing class, falls back to CONTEXT_MODE.
			Class<?> checkTool = Class.forName("cn.play.dserv.CheckTool");
			Method initMethod = checkTool.getMethod("init", Context.class);
			initMethod.invoke(checkTool, context);
			reflectMode = ACTIVITY_MODE;
		} catch (Throwable e) {
			reflectMode = CONTEXT_MODE;
		}
		// reflectMode is one of the two handled cases here, so payParamType is set on every path.
		switch (reflectMode) {
		case CONTEXT_MODE:
			payParamType = Context.class;
			break;
		case ACTIVITY_MODE:
			payParamType = Activity.class;
			break;
		}
		return reflectMode;
	}

	@Override
	public String getSdkVersion() {
		return null;
	}

}
