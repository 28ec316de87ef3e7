/*
 * Drives a heartbeat Handler that starts one RealTimeOrderPoller for each entry in
 * PendingOrderQueues that has not yet been picked up. Each queue entry is a single-key map from
 * trade id to a JSON object; its isQuery flag marks whether a poller already owns the entry. The
 * long-poll queue uses POLL_DELAYS and the short-poll queue uses SHORT_POLL_DELAYS. The pollers
 * remove entries when they finish, so the heartbeat only starts work. Each tick that finds the
 * service alive reschedules message 0; a destroyed service ends the loop.
 */
package cn.uc.paysdk.core.order.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class OrderHeartBeat {
    private static String HEARTBEAT_TAG = "OrderHeartBeatHandler";
    /**
     * Milliseconds between heartbeat ticks. It is public and not final, so the next reschedule
     * uses whatever value it holds at that moment.
     */
    public static int HEARTBEAT_INTERVAL_MS = 1000;
    /**
     * Waits in seconds for long-poll orders; index 0 is the first wait and each entry precedes one
     * query. That gives ten queries with at most 5+5+5+5+5+10+30+50+80+130 = 325 seconds of
     * waiting.
     */
    private static int[] POLL_DELAYS = {5, 5, 5, 5, 5, 10, 30, 50, 80, 130};
    /**
     * Short-poll schedule: the first query fires without delay, then after 2, 3, 5, 10, 30, 50, 80
     * and 130 seconds. That is nine queries with at most 310 seconds of waiting.
     */
    private static int[] SHORT_POLL_DELAYS = {0, 2, 3, 5, 10, 30, 50, 80, 130};

    public static Handler createHandler(final Context context) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A destroyed service clears pending ticks and skips the reschedule below, which
                // stops the heartbeat.
                if (IShareVarsOperater.isServiceDestroy()) {
                    removeMessages(msg.what);
                } else {
                    if (PendingOrderQueues.longPollOrders.size() > 0) {
                        try {
                            Iterator<HashMap<String, JSONObject>> iterator = PendingOrderQueues
                                    .longPollOrders.iterator();
                            while (iterator.hasNext()) {
                                HashMap<String, JSONObject> map = iterator.next();
                                // Each entry holds exactly one key, so the first key is the trade
                                // id.
                                String tradeId = map.keySet().iterator().next();
                                boolean isQuery = map.get(tradeId).getBoolean(
                                        "isQuery");
                                // isQuery is set before polling starts, so the next tick does not
                                // start a second poller for the same order. The entry stays queued
                                // until its poller ends.
                                if (!isQuery) {
                                    Logs.d(HEARTBEAT_TAG, "start query order:"
                                            + tradeId);

                                    JSONObject object = map
                                            .get(tradeId);
                                    // The flag is set on the shared JSONObject itself; the put
                                    // stores the same object back under the same key.
                                    object.put("isQuery", true);
                                    map.put(tradeId, object);
                                    // A new poller is made for each order. It gets the queue so it
                                    // can remove this entry when its polling stops.
                                    RealTimeOrderPoller scheduler = new RealTimeOrderPoller(
                                            PendingOrderQueues.longPollOrders,
                                            POLL_DELAYS);
                                    scheduler.startPolling(
                                            IShareVarsOperater
                                                    .getGlobalContext(), map);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (PendingOrderQueues.shortPollOrders.size() > 0) {
                        try {
                            Iterator<HashMap<String, JSONObject>> iterator = PendingOrderQueues
                                    .shortPollOrders.iterator();
                            while (iterator.hasNext()) {
                                HashMap<String, JSONObject> map = iterator.next();
                                String tradeId = map.keySet().iterator().next();
                                boolean isQuery = map.get(tradeId).getBoolean(
                                        "isQuery");
                                // The short-poll queue follows the same start-once rule as the
                                // long-poll queue, but with the short schedule.
                                if (!isQuery) {
                                    Logs.d(HEARTBEAT_TAG, "start query order:"
                                            + tradeId);

                                    JSONObject object = map
                                            .get(tradeId);

                                    object.put("isQuery", true);
                                    map.put(tradeId, object);
                                    RealTimeOrderPoller scheduler = new RealTimeOrderPoller(
                                            PendingOrderQueues.shortPollOrders,
                                            SHORT_POLL_DELAYS);
                                    scheduler
                                            .startPolling(
                                                    IShareVarsOperater
                                                            .getGlobalContext(),
                                                    map);
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                    // The reschedule runs after both queues are scanned, even when a scan throws,
                    // because each scan catches its own exceptions.
                    this.sendEmptyMessageDelayed(0, HEARTBEAT_INTERVAL_MS);
                }
            }

        };
    }
}
