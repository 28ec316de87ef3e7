/*
 * Routes internal SDK commands for the core module. For an activity callback, invoke shows the web
 * view control; for any other mapped command it creates the commander class by reflection and
 * hands the call to it. One shared instance is kept in a static field. register also stores the
 * application context in SdkConfig, which the later auth response parsing reads. Every fallback
 * path returns a Bundle whose status is 0.
 */
package cn.uc.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.commander.CommonCommander;
import cn.uc.paysdk.core.commander.InitCommander;
import cn.uc.paysdk.core.commander.PayCommander;
import cn.uc.paysdk.core.pay.WebViewCtrl;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.Dispatcher;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

/**
 * <b>功能描述</b>：内部调用分发器 <br>
 * <b>功能详细描述</b>：用于包括控制窗口的创建和一些内部命令的调用<br>
 */
public class CoreDispatcher extends Dispatcher {
	/** TAG */
	public final static String TAG = "Core::Dispatcher";
	/** Module名称 */
	public final static String MODULE_NAME = "core";
	/** 当前模块的版本 */
	public final static String VERSION = "1.0.0";
	/** 当前模块的唯一实例，单例实现 */
	private static CoreDispatcher instance = null;
	/** 内部命令调用类与内部命令的关联集合 */
	private static HashMap<Commands, Class> commandClasses = new HashMap<Commands, Class>();
	static {
		// Filled once when the class loads. ExitSdk, StartService and StopService all map to
		// CommonCommander, which gets the command as its first argument. Each mapped class needs
		// an accessible no-argument constructor and must implement ICall, because invoke creates
		// it by reflection and casts it.
		commandClasses.put(Commands.InitSdk, InitCommander.class);
		commandClasses.put(Commands.Pay, PayCommander.class);
		commandClasses.put(Commands.ExitSdk, CommonCommander.class);
		commandClasses.put(Commands.StartService, CommonCommander.class);
		commandClasses.put(Commands.StopService, CommonCommander.class);
	}


	/**
	 * <b>功能详细描述</b>：构造方法 <br />
	 * 修改当前唯一实例
	 */
	public CoreDispatcher() {
		// Every new instance replaces the shared one, not only the one that getInstance creates.
		instance = this;
	}

	/**
	 * <b>功能详细描述</b>：获取当前模块的唯一实例 <br />
	 * 
	 * @return CoreDispatcher 当前模块的实例
	 */
	public synchronized static CoreDispatcher getInstance() {
		if (instance == null) {
			instance = new CoreDispatcher();
		}
		return instance;
	}

	/** *************************内部命令调用开始***************************************** */

	/**
	 * <b>功能详细描述</b>：实现内部调用的分发 <br />
	 * 
	 * @return Bundle
	 */
	public Bundle invoke(Commands command, Bundle data, Activity activity, SDKCallbackListener callbackListener) {
		Bundle result = null;

		switch (command) {
		case ActivityCallback:
			Logs.d(TAG, "== activity callback ==");
			// Only activities that implement IActivityControl get the web view. For any other
			// activity the callback is ignored and the result still reports status 0.
			if (null != activity && activity instanceof IActivityControl) {
				WebViewCtrl.getInstance().attach(activity).show(data);
			}
			break;
		default:
			Class<?> commandClass = commandClasses.get(command);
			if (null != commandClass) {
				try {
					// A new commander object is created on every call, so commanders keep no state
					// from one invoke to the next.
					return ((ICall) commandClass.newInstance()).call(command, data, activity, callbackListener);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Reached only when instantiation fails. The break leads to the generic status-0
				// result, which has no msg.
				break;
			}

			// An unmapped command logs INVOKE_UNDEFINED and returns status 0 with the same text
			// under msg. Callers can tell this case apart from a reflection failure by whether msg
			// is present.
			Logs.e("invoke", ErrorCodes.INVOKE_UNDEFINED,
				String.format("%s not define %s function/interface.", MODULE_NAME, command.toString()));
			result = new Bundle();
			result.putInt("status", 0);
			result.putString("msg", String.format("%s not define %s function/interface.", MODULE_NAME, command.toString()));
			return result;
		}
		result = new Bundle();
		result.putInt("status", 0);
		return result;
	}

	
	
	@Override
	public void register(Context appContext, String callbackKey,
			CallbackListener<Bundle, Bundle> sdkCallbackListener,
			HashMap<Commands, IDispatcher> map) {
		super.register(appContext, callbackKey, sdkCallbackListener, map);
		// AuthResponse.parse later reads SdkConfig.appContext, so register must run before
		// authorization. appContext must be non-null here.
		SdkConfig.appContext = appContext.getApplicationContext();
	}
}
