/*
 * Hosts the SDK pay screen. onCreate hands the activity and its start bundle to SDKCore as an
 * ActivityCallback command, and SDK code can then set a listener through setListener. From then
 * on, every pause, resume, key press and destroy reaches that listener as an integer action code.
 * Until a listener is set, these events take the default Activity path.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.paysdk.core.pay.ActivityCallbackCtrl;
import cn.uc.paysdk.core.pay.WorkTypes;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.common.GlobalVars;

/**
 * SDK的支付界面Activity，生命周期和按键事件交给SDK的listener处理
 */
public class SDKActivity extends Activity implements IActivityControl {
	/**
	 * Stays null until setListener runs, and every forwarding step checks it first.
	 */
	private CallbackListener<Boolean, Bundle> listener;
	private Bundle data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 被系统重建时只带回保存的状态
		data = savedInstanceState != null && savedInstanceState.containsKey("state") ? savedInstanceState
				: getIntent().getBundleExtra("data");
		SDKCore.invoke(Commands.ActivityCallback, data, this, null);
	}

	@Override
	public void setListener(CallbackListener<Boolean, Bundle> listener) {
		this.listener = listener;
	}

	private void notifyListener(int action, Bundle extras) {
		if (listener != null) {
			listener.callback(action, extras);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The SDK flags go under the key state, which onCreate checks, so a recreated screen reads
		// this saved bundle instead of the intent's data.
		outState.putBundle("state", GlobalVars.saveState());
	}

	@Override
	protected void onPause() {
		super.onPause();
		notifyListener(9, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyListener(10, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no listener, every key, back included, gets the default Activity handling.
		if (listener != null) {
			Bundle extras = new Bundle();
			extras.putInt("keyCode", keyCode);
			listener.callback(11, extras);
			// 返回键由SDK处理
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		notifyListener(2, null);
		// getInt returns 0 for a missing key, so a null bundle and an absent work type both report
		// 0. After recreation, data is the saved-state bundle, so the work type is read from that
		// bundle.
		ActivityCallbackCtrl.dispatchResult(data != null ? data.getInt(WorkTypes.WORK_TYPE_KEY) : 0, data);
		super.onDestroy();
	}
}
