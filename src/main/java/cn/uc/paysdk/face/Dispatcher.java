/*
 * Base dispatcher that keeps the host's context, callback key and listener, and registers itself
 * for every command.
 */
package cn.uc.paysdk.face;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.HashMap;

/**
 * 分发器基类：保存宿主的回调，并把自己登记为每个命令的分发器
 */
public abstract class Dispatcher implements IDispatcher {
	protected Context appContext;
	protected String callbackKey;
	private CallbackListener<Bundle, Bundle> callbackListener;

	@Override
	public void register(Context appContext, String callbackKey, CallbackListener<Bundle, Bundle> sdkCallbackListener,
			HashMap<Commands, IDispatcher> map) {
		this.appContext = appContext;
		this.callbackKey = callbackKey;
		this.callbackListener = sdkCallbackListener;
		// A null map only stores the fields. Otherwise every command is pointed at this
		// dispatcher, replacing any dispatcher already mapped.
		if (map != null) {
			for (Commands command : Commands.values()) {
				map.put(command, this);
			}
		}
	}

	/**
	 * Null until register has run.
	 */
	public CallbackListener<Bundle, Bundle> getCallbackListener() {
		return callbackListener;
	}
}
