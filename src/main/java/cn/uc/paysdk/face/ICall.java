/*
 * Runs one internal command with its bundle, activity and result listener, and returns a bundle
 * for callers that want a result at once.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * 内部命令的执行者
 */
public interface ICall {
	Bundle call(Commands command, Bundle bundle, Activity context, SDKCallbackListener listener);
}
