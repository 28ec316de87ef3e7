/*
 * Entry point for the game. register sets up the core dispatcher, handing it the shared command
 * map and a listener that starts the pay screen. invoke then looks each command up in that map.
 * register must run first, because invoke calls the dispatcher it finds without a null check.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;

import java.util.HashMap;

/**
 * 游戏调用SDK的入口：先register，再invoke各命令
 */
public class SDKCore {
	private static final HashMap<Commands, IDispatcher> dispatchers = new HashMap<Commands, IDispatcher>();
	private static Context appContext;

	/**
	 * 注册核心分发器。分发器回调type 0时，按其中的Intent启动SDK的支付界面
	 */
	public static void register(Context context) {
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and no
		// flag is added here, so the intent from the dispatcher has to carry it.
		appContext = context.getApplicationContext();
		CoreDispatcher.getInstance().register(appContext, CoreDispatcher.MODULE_NAME,
				new CallbackListener<Bundle, Bundle>() {
					@Override
					public Object callback(int type, Object data) {
						if (type == 0) {
							Intent intent = ((Bundle) data).getParcelable("intent");
							// Only the target class is replaced; the action, extras and flags of
							// the dispatcher's intent are kept.
							intent.setClass(appContext, SDKActivity.class);
							appContext.startActivity(intent);
						}
						return null;
					}
				}, dispatchers);
	}

	/**
	 * 调用SDK命令。初始化需要访问网络，在后台线程执行，结果在主线程回调
	 */
	public static Bundle invoke(final Commands command, final Bundle data, final Activity activity,
			final SDKCallbackListener listener) {
		final IDispatcher dispatcher = dispatchers.get(command);
		// Only InitSdk runs on a pool thread and returns null at once. Every other command runs on
		// the caller's thread and returns the dispatcher's bundle.
		if (command == Commands.InitSdk) {
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					dispatcher.invoke(command, data, activity, listener);
				}
			});
			return null;
		}
		return dispatcher.invoke(command, data, activity, listener);
	}
}
