/*
 * Handles the lifecycle commands passed to call. ExitSdk clears the initialized flag, has PayCtrl
 * destroy its tracked payment processors and releases system utilities. StartService lazily
 * creates one shared ActiveHandlers and starts it on SdkConfig.activity, and StopService stops
 * that same instance. Because the ActiveHandlers reference is static, every CommonCommander shares
 * it, and a StopService before any StartService only records the stopped flag. Any other command
 * does nothing, and call always returns null.
 */
package cn.uc.paysdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.transaction.ActiveHandlers;
import cn.uc.paysdk.core.utils.SystemUtils;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ActivityUtils;

/**
 * {@link CommonCommander} 处理退出,开启和停止服务等内部事务
 */
public class CommonCommander implements ICall {

	/**
	 * 日記Tag
	 */
	private static final String LOG_TAG = "CommonCommander";
	static ActiveHandlers handlerController = null;
	
	@Override
	public Bundle call(Commands command, Bundle bundle, Activity context, 
			SDKCallbackListener listener) {
		if (Commands.ExitSdk.equals(command)) {
			GlobalVars.initialized = false;
			Logs.stat(LOG_TAG, "ExitSDK");
			PayCtrl.exit();
			SystemUtils.release();
		}else if (Commands.StartService.equals(command)) {
			Logs.d(LOG_TAG, "Start Service");
			ActivityUtils.setServiceStopped(SdkConfig.activity, false);
			// Created once and then reused, so repeated StartService calls start the same instance
			// again instead of building new ones.
			if(handlerController == null){
				handlerController = new ActiveHandlers();
			}
			if(handlerController != null){
				handlerController.start(SdkConfig.activity);
			}else{
				Logs.e(LOG_TAG, ErrorCodes.ERROR_CODE_6009, "HandlerController Create Unsuccessfully");
			}
			ActivityUtils.onServiceStarted(SdkConfig.activity);
		}else if (Commands.StopService.equals(command)) {
			if(handlerController != null){
				handlerController.stop(SdkConfig.activity);
			}
			Logs.d(LOG_TAG, "Stop Service");
			ActivityUtils.setServiceStopped(SdkConfig.activity, true);
		}
		return null;
	}

}
