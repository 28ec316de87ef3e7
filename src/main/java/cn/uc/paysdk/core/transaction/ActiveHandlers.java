/*
 * Owns the list of running order-service Handlers. start creates the heartbeat, history-query and
 * remote-sync handlers and sends each message 0 to start it. stop cancels every queued message and
 * empties the list. The list is a static Vector, so other code can add live polling handlers that
 * stop will also cancel.
 */
package cn.uc.paysdk.core.transaction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.config.SdkConfig;
import cn.uc.paysdk.core.order.sync.HistoryOrderQueryHandler;
import cn.uc.paysdk.core.order.sync.OrderHeartBeat;
import cn.uc.paysdk.core.order.sync.RemoteOrderSyncHandler;

import java.util.Vector;

/**
 * 订单服务的Handler：心跳、历史订单查询、远程同步，以及运行中的实时轮询
 */
public class ActiveHandlers {
	public static final Vector<Handler> handlers = new Vector<Handler>();

	/**
	 * 在调用线程的Looper上创建并启动三个Handler
	 */
	public void start(Activity activity) {
		// Prefers the application context set by SdkConfig.init and falls back to the activity
		// when it is not set.
		Context context = SdkConfig.appContext != null ? SdkConfig.appContext : activity;
		Handler[] started = { OrderHeartBeat.createHandler(context), HistoryOrderQueryHandler.createHandler(context),
				RemoteOrderSyncHandler.createHandler(context) };
		for (Handler handler : started) {
			handlers.add(handler);
			// Calling start twice adds a second set of handlers, and both sets run until stop.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 移除所有Handler（含实时轮询）的消息并清空列表
	 */
	public void stop(Activity activity) {
		// The loop locks the Vector itself because Vector only synchronizes single calls. A
		// concurrent add during iteration would otherwise throw ConcurrentModificationException.
		synchronized (handlers) {
			for (Handler handler : handlers) {
				handler.removeCallbacksAndMessages(null);
			}
			handlers.clear();
		}
	}
}
