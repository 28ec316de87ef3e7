/*
 * Runs SDK initialization for the Activity passed to call. It validates the bundle through
 * SdkConfig, prepares log folders, language resources and system utilities, then authorizes and
 * records the outcome in GlobalVars.authState. When the channel resolves to "SELF" and an operator
 * config exists, it loads and initializes the matching operator payment handler. If that fails, it
 * downgrades the channel to "OTHER" and marks operator SMS as unsupported. The result reaches the
 * init listener as code 1 or 0, posted to GlobalVars.handler.
 */
package cn.uc.paysdk.core.commander;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.channel.ChannelResolver;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.order.AuthRequest;
import cn.uc.paysdk.core.payment.PaymentManager;
import cn.uc.paysdk.core.transaction.operator.OperatorConstants;
import cn.uc.paysdk.core.utils.SystemUtils;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.logging.LogFolders;

public class InitCommander implements ICall {

	private static final String LOG_TAG = "InitCommander";

	private Context context = null;

	/**
	 * Set only when handler type 1 initializes. It lets a later type 2 failure keep the channel
	 * "SELF" instead of downgrading it.
	 */
	private boolean operatorInitialized = false;

	private void initSdk(Context context, Bundle bundle,
			SDKCallbackListener listener) {
		// A null bundle ends initialization with code 0 before any config is read.
		if (bundle == null) {
			postInitResult(0, "初始化失败：初始化参数为空!");
			Logs.e(LOG_TAG, ErrorCodes.ERROR_CODE_6012, "初始化参数为空!");
			return;
		}
		try {
			// 检查并获初始化参数
			SDKError error = SdkConfig.init(context, bundle);
			// A config error goes straight to the listener's onErrorResponse, and no posted init
			// result follows in this case.
			if (error != null) {
				listener.onErrorResponse(error);
				return;
			}

			// 初始化日志目录
			LogFolders.init("logs");

			// 初始化语言文件
			ResourceLoader.getInstance(this.context).loadLanguage();
			UCCallbackListenersSets.setInitListener(listener);
			String msg = "";
			Logs.d(LOG_TAG, "开始初始化");
			Logs.stat(LOG_TAG, "InitSDK");
			Logs.stat(LOG_TAG, "GetPhoneNumber", "phone="
					+ SdkConfig.phoneNumber);
			SystemUtils.init(this.context, SdkConfig.systemConfig);
			int resultCode = AuthRequest.authorize();
			// An authorize result of 1 sets authState to 3. Any other result sets 2 and
			// initialization goes on, except 4107, which stops with code 0.
			// PayCtrl.handlePayRequest authorizes again whenever authState is not 3.
			if (1 == resultCode) {
				GlobalVars.authState = 3;
			} else {
				GlobalVars.authState = 2;
				// 游戏ID错误时直接结束初始化
				if (4107 == resultCode) {
					msg = "初始化失败：游戏ID错误!";
					postInitResult(0, msg);
					Logs.e(LOG_TAG, ErrorCodes.ERROR_CODE_6010, msg);
					return;
				}
			}
			GlobalVars.channelType = ChannelResolver.getChannelType(this.context, SdkConfig.channelId);
			Logs.d(LOG_TAG, "GlobalVars.CHANNEL_TYPE = "
					+ GlobalVars.channelType);

			// Starts as supported before the operator step; only a failure there or in
			// tryInitOperatorSdk turns it false.
			GlobalVars.operatorSmsSupported = true;
			if (GlobalVars.channelType
					.equals("SELF") && SdkConfig.operatorConfig.length() > 0) {
				try {
					initOperatorSdk(bundle);
				} catch (Throwable t) {
					t.printStackTrace();
					GlobalVars.channelType = "OTHER";
					GlobalVars.operatorSmsSupported = false;
					Logs.d(LOG_TAG, GlobalVars.channelType + ":"
							+ GlobalVars.operatorSmsSupported);
				}
			}

			msg = "初始化成功!";
			postInitResult(1, msg);

		} catch (Exception e) {
			// A failure in any earlier step clears the initialized flag and reports code 0
			// together with the exception text.
			GlobalVars.initialized = false;
			String msg = "初始化失败：" + e.toString();
			postInitResult(0, msg);
			Logs.e(LOG_TAG, ErrorCodes.ERROR_CODE_6011, msg);
		}
	}

	/**
	 * OPERATOR_CMCC tries handler type 1 only when both app_id and app_key are non-blank after
	 * trimming, and then always tries type 2. OPERATOR_UNICOM uses type 4 and OPERATOR_TELECOM
	 * uses type 0. Any other operator type loads nothing.
	 */
	private void initOperatorSdk(Bundle bundle) {
		if (SdkConfig.operatorConfig.length() > 0) {
			switch (OperatorConstants.getOperatorType(SdkConfig.operatorConfig)) {
			case OperatorConstants.OPERATOR_CMCC:
				String appid = bundle.getString("app_id");
				String appkey = bundle.getString("app_key");
				// Reset here so a type 1 success from an earlier call cannot shield a type 2
				// failure in this one.
				operatorInitialized = false;
				if (appid != null && !TextUtils.isEmpty(appid.trim())
						&& appkey != null && !TextUtils.isEmpty(appkey.trim())) {
					tryInitOperatorSdk(this.context, 1, bundle);
				}
				tryInitOperatorSdk(this.context, 2, bundle);
				break;
			case OperatorConstants.OPERATOR_UNICOM:
				tryInitOperatorSdk(this.context, 4, bundle);
				break;
			case OperatorConstants.OPERATOR_TELECOM:
				tryInitOperatorSdk(this.context, 0, bundle);
				break;
			}
			Logs.d(LOG_TAG, "operatorSmsInit:IsSupportOperSdkSms="
					+ GlobalVars.operatorSmsSupported);
		}
	}

	/**
	 * Loads the handler of the given type into PaymentManager and initializes it with the context
	 * cast to Activity. Success marks the channel "SELF" with operator SMS supported. It returns
	 * the global flag as it stands after the attempt, and both callers here ignore it.
	 */
	private boolean tryInitOperatorSdk(Context myContext, int type,
			Bundle bundle) {
		try {
			PaymentManager.getInstance(myContext).loadHandler(type, bundle);
			PaymentManager.getInstance(myContext).getHandler().init((Activity) myContext, bundle);
			GlobalVars.channelType = "SELF";
			GlobalVars.operatorSmsSupported = true;

			if (type == 1) {
				operatorInitialized = true;
			}
		} catch (Exception e) {

			// Example for OPERATOR_CMCC with keys present: if type 1 succeeds and type 2 then
			// throws, the channel stays "SELF". If type 1 was skipped or failed, a type 2 failure
			// downgrades to "OTHER".
			if ((!operatorInitialized)
					|| (type != 2)) {
				GlobalVars.channelType = "OTHER";
				GlobalVars.operatorSmsSupported = false;
			}
		}
		return GlobalVars.operatorSmsSupported;
	}

	/**
	 * The result is posted to GlobalVars.handler, so the init callback runs on that handler's
	 * thread after this method has returned.
	 */
	private void postInitResult(final int code, final String msg) {
		GlobalVars.handler.post(new Runnable() {
			public void run() {
				UCCallbackListenersSets.callbackInitResult(code, msg);
			}
		});
	}

	@Override
	public Bundle call(Commands command, Bundle bundle,
			Activity context, SDKCallbackListener listener) {
		// The context must be stored before initSdk runs, because ResourceLoader, SystemUtils,
		// ChannelResolver and the operator helpers read this field rather than the parameter.
		this.context = context;
		initSdk(context, bundle, listener);
		return null;
	}
}
