/*
 * Routes commands to a module. SDKCore passes its command map to register and later looks each
 * command up in that map before calling invoke. So register is where a module has to enter itself
 * for the commands it serves.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;

import java.util.HashMap;

/**
 * 模块命令分发器
 */
public interface IDispatcher {
	Bundle invoke(Commands command, Bundle data, Activity activity, SDKCallbackListener callbackListener);

	void register(Context appContext, String callbackKey, CallbackListener<Bundle, Bundle> sdkCallbackListener,
			HashMap<Commands, IDispatcher> map);
}
