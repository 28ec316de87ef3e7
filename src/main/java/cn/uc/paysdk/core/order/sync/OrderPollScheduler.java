/*
 * Holds the step that a poller calls after a round, either to schedule the next query or to end
 * polling.
 */
package cn.uc.paysdk.core.order.sync;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.transaction.ActiveHandlers;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class OrderPollScheduler {
	protected static void advanceRound(Context context,
									   Vector<HashMap<String, JSONObject>> orders,
									   HashMap<String, JSONObject> order, Handler handler, int round,
									   int[] delays) {
		final String tradeId = order.keySet().iterator().next();
		// The round counts the queries already made; with a ten-entry schedule, round 10 ends
		// polling. Ending cancels the pending message, removes the entry from its queue and from
		// ActiveHandlers, and removes the order from OrderStore. Otherwise the message with code
		// round is posted after delays[round] seconds.
		if (round >= delays.length) {
			Logs.d("PaySequence", "实时订单轮训结束,");
			handler.removeMessages(round);
			orders.remove(order);
			ActiveHandlers.handlers.remove(handler);
			OrderStore.removeOrder(tradeId);
		} else {
			Logs.d("PaySequence", "实时订单开始下一轮轮训：" + round);
			handler.sendEmptyMessageDelayed(round, delays[round] * 1000);
		}
	}
}
