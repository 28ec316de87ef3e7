package cn.uc.paysdk.core.pay;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.lib.callback.BooleanCallback;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UC PAY SDK Activity工具类
 */
public class ActivityCallbackCtrl {
	private static final String TAG = "SDKActivityCallbackCtrl";

	// 全局Map
	private static Map<Integer, BooleanCallback<Bundle>> callbacks = new ConcurrentHashMap<Integer, BooleanCallback<Bundle>>();

	/**
	 * Frees the id and then runs its callback once, so a later request with the same id, even one
	 * made from the callback or after it throws, is accepted. An unknown id is only logged.
	 */
	public static void dispatchResult(int id, Bundle data) {
		BooleanCallback<Bundle> callback = callbacks.get(id);
		if (callback == null) {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6016,
					"找不到相应的UI操作回调!id:" + id);
		} else {
			callbacks.remove(id);
			callback.onResult(data);
		}
	}

	public static void startForResult(int id, Bundle data,
			BooleanCallback<Bundle> callback) {
		// Only one request per id can be pending. A second one is dropped, and its callback never
		// runs.
		if (callbacks.containsKey(id)) {
			Logs.w(TAG, ErrorCodes.ERROR_CODE_6015,
					"已经存在相同类型的UI操作请求，忽略当前请求 !id:" + id);
			return;
		}

		callbacks.put(id, callback);

		Intent intent = new Intent();
		Bundle cmd = new Bundle();
		cmd.putString("from", "core");
		cmd.putInt(WorkTypes.WORK_TYPE_KEY, id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("data", cmd);

		Bundle callbackData = new Bundle();
		callbackData.putParcelable("intent", intent);

		// Type 0 hands the built intent to the host listener under "intent". The work type travels
		// in the "data" bundle.
		CoreDispatcher.getInstance().getCallbackListener().callback(0, callbackData);
	}
}
