/*
 * Holds the shared init, pay and exit listeners in static fields, and delivers the init result to
 * the init listener on the handler kept in GlobalVars. Delivery also sets GlobalVars.initialized
 * to match the result. The pay and exit listeners are only stored and returned here.
 */
package cn.uc.paysdk.core.commons;

import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.common.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SDK共用的CallbackListener
 */
public class UCCallbackListenersSets {
	private static final String TAG = "UCCallbackListenersSets";
	//初始化回调
    private static SDKCallbackListener initListener;
    //充值结果回调
    private static SDKCallbackListener payListener;
    //退出回调
    private static SDKCallbackListener exitListener;
	
	/**
	 * 初始化回调
	 */
	public static void callbackInitResult(final int code, final String msg){
		//将初始化回调post到Handler中执行.
		GlobalVars.handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the runnable runs, not when it is posted, so a
				// listener set in between still gets the result. With none set, the result is
				// dropped and GlobalVars.initialized is left unchanged.
				if(initListener!=null){
					if(code==1){
				    	Response response = new Response();
				    	response.setType(100);
				    	
						// The flag is set before onSuccessful runs, so the listener already sees
						// the SDK as initialized. An exception it throws is only logged and does
						// not undo the flag.
						GlobalVars.initialized = true;
						try {
							initListener.onSuccessful(1, response);
						}catch (Exception e) {
							Logs.e(TAG, ErrorCodes.ERROR_CODE_6013, "CP APP Cause Err:"+e.getMessage()+" when INIT SUCCESS on callback");
						}	
						Logs.d(TAG, "Init Success");
					}else{
						GlobalVars.initialized = false;
						initListener.onErrorResponse(new SDKError(msg, code));
					}
				}
			}
		});
	}
	
	public static SDKCallbackListener getExitListener() {
		return exitListener;
	}
	
	public static SDKCallbackListener getInitListener() {
		return initListener;
	}
	
	public static SDKCallbackListener getPayListener() {
		return payListener;
	}


	public static void setExitListener(SDKCallbackListener exitListener) {
		UCCallbackListenersSets.exitListener = exitListener;
	}

	public static void setInitListener(SDKCallbackListener initListener) {
		UCCallbackListenersSets.initListener = initListener;
	}

	public static void setPayListener(SDKCallbackListener payListener) {
		UCCallbackListenersSets.payListener = payListener;
	}

}
