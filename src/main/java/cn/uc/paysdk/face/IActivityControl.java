/*
 * Lets an SDK screen pass its lifecycle and key events to one listener that the SDK installs.
 */
package cn.uc.paysdk.face;

import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * 由SDK的Activity实现，生命周期和按键事件通过listener交给SDK
 */
public interface IActivityControl {
	void setListener(CallbackListener<Boolean, Bundle> listener);
}
