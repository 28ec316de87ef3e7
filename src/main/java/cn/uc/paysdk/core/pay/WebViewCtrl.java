/*
 * Drives the payment screen inside a host Activity through one shared instance. attach binds the
 * host, registers activityListener for its lifecycle and key events, and loads view settings. show
 * then builds a FrameLayout holding a WebContainer for the recorded payment, and finish clears the
 * views and finishes the host. These calls share the host, layout, container and loading view, so
 * attach must come before show, and after finish a new attach is needed.
 */
package cn.uc.paysdk.core.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.ui.PayRecorder;
import cn.uc.paysdk.core.ui.util.ScreenHelper;
import cn.uc.paysdk.core.ui.view.PayTypeListView;
import cn.uc.paysdk.core.ui.view.WebContainer;
import cn.uc.paysdk.core.ui.view.WebLoadingView;
import cn.uc.paysdk.core.ui.view.WebViewHelper;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.common.ActivityResultListener;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * UC PAY SDK Activity工具类
 */
public class WebViewCtrl {
	private static final String TAG = "SdkWebViewCtrl";
	private static WebViewCtrl instance = new WebViewCtrl();

	private WebViewCtrl() {
	}

	public static WebViewCtrl getInstance() {
		return instance;
	}

	/** 宿主Activity */
	private Activity activity = null;
	private FrameLayout rootLayout;
	private WebContainer webContainer;
	private WebLoadingView loadingView;

	/**
	 * 初始化组件
	 * 
	 * @return 初始化失败时返回null
	 */
	public WebViewCtrl attach(Activity hostActivity) {
		// Returns the singleton on success. Returns null when the host is missing or does not
		// implement IActivityControl, leaving all state unchanged.
		WebViewCtrl mgr = null;

		if (hostActivity != null && hostActivity instanceof IActivityControl) {
			// 绑定Activity事件回调
			((IActivityControl) hostActivity).setListener(activityListener);
			this.activity = hostActivity;
			Logs.d(TAG, "init, getProperties && initMetrics");
			WebViewHelper.loadProperties(activity);
			ScreenHelper.initMetrics(activity);

			mgr = WebViewCtrl.instance;
		} else {
			Logs.e("show", ErrorCodes.ERROR_CODE_6017,
					"init actvitiy is null");
		}

		return mgr;
	}

	private CallbackListener<Boolean, Bundle> activityListener = new CallbackListener<Boolean, Bundle>() {
		@SuppressLint("NewApi")
		public Boolean onEvent(int action, Bundle data) {
			// Case 2 destroys the container before finish, and 9 and 10 pause and resume it. Cases
			// 11 and 14 go through restoreView, 11 only for the back key. Every path returns
			// false.
			switch (action) {
			case 2:
				if (null != webContainer) {
					webContainer.destroy();
				}
				finish();
				break;
			case 9:
				if (webContainer != null) {
					webContainer.pause();
				}
				break;
			case 10:
				if (webContainer != null) {
					webContainer.resume();
				}
				break;
			case 11:
				// 返回键
				if (null != data) {
					if (data.getInt("keyCode") == KeyEvent.KEYCODE_BACK) {
						restoreView();
					}
				}
				return false;
			case 14:
				restoreView();
				break;
			}
			return false;
		}

		@Override
		public Object callback(int type, Object data) {
			return onEvent(type, (Bundle) data);
		}
	};

	private void showLoadingView(Context context) {
		if (null == loadingView) {
			loadingView = new WebLoadingView(context);
			rootLayout.addView(loadingView);
		}
	}

	/**
	 * While PayCtrl.enabled is set, the screen stays and a loading view is shown, created on first
	 * use and made visible again afterwards. Otherwise the whole screen is finished.
	 */
	private void restoreView() {
		if (PayCtrl.enabled) {
			if (null == loadingView) {
				showLoadingView(activity);
			} else {
				loadingView.setVisibility(View.VISIBLE);
			}
		} else {
			finish();
		}
	}

	/**
	 * 显示支付界面
	 * 
	 * @param data
	 */
	public void show(Bundle data) {
		Logs.d("show", "==activity show==");
		if (null != this.activity) {
			// A saved state bundle restores GlobalVars and closes at once, building no views.
			if (null != data && data.containsKey("state")) {
				GlobalVars.restoreState(data.getBundle("state"));
				finish();
			} else if (data == null) {
				Logs.e("show", ErrorCodes.ERROR_CODE_6018, "data is null");
				finish();
			} else {
				int action = data.getInt(WorkTypes.WORK_TYPE_KEY);
				switch (action) {
				case WorkTypes.WORK_TYPE_SHOW:
					PaymentData pd = PayRecorder.getPaymentData();
					if (pd != null) {
						// Extra "a,b" yields two pay types; an empty extra passes null to the
						// container.
						String[] payTypes = pd.getExtra().length() > 0 ? pd
								.getExtra().split(",") : null;

						rootLayout = new FrameLayout(this.activity);
						
						//标记支付界面已打开
						PayCtrl.enabled = true;
						
						webContainer = new WebContainer(this.activity, payTypes);
						rootLayout.addView(webContainer);
						rootLayout.setBackgroundColor(0x44000000);
						this.activity.setContentView(rootLayout);
					} else {
						finish();
					}

					break;
				}
			}
		} else {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6017, "activity 为空!");
		}
	}

	public synchronized void runWithActivity(
			ActivityResultListener<Activity> callback) {
		// The host is read once into a local, so the callback gets the Activity as it was at
		// entry. With no host the callback is not called.
		Activity current = activity;
		if (current != null) {
			callback.onResult(-2, current);
		}
	}

	/**
	 * 处理物理按键
	 */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		Logs.d("onKeyEvent", "==onKeyEvent==");
		return activity != null ? activity.onKeyDown(keyCode, event) : false;
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 判断宿主的Activity是否正常
	 */
	public boolean isActivityAlive() {
		return null != activity && !activity.isFinishing();
	}

	/**
	 * 销毁view
	 */
	public void finish() {
		Logs.d("finish", "==finish==");
		// 清理
		if (null != rootLayout) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}
		loadingView = null;

		if (activity != null) {
			activity.finish();
			activity = null;
		}
	}

	/** 刷新付款方式 */
	public void refresh() {
		// Expects the container's third child to be a PayTypeListView. Any exception here,
		// including a failed cast, is only printed.
		try {
			if (null != webContainer) {
				((PayTypeListView) webContainer.getChildAt(2)).refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
