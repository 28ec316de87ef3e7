/*
 * Polls the server for one order's status on a timed schedule until a response passes
 * OrderResponseChecker or the schedule runs out. startPolling creates a Handler, registers it in
 * ActiveHandlers and posts message 0; each message code is a round index, and each message runs
 * one query on BackgroundExecutor. After a successful query, the result goes to an optional
 * BooleanCallback and to PayStatistics, then polling either stops or calls advanceRound. A failed
 * query always calls advanceRound. The orders vector is the caller's queue, and the order's entry
 * is removed from it when polling stops.
 */
package cn.uc.paysdk.core.order.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.uc.paysdk.core.callback.ResultCallback;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.payorder.request.OrderQueryRequest;
import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.model.PayChannel;
import cn.uc.paysdk.core.model.QueryResponse;
import cn.uc.paysdk.core.transaction.ActiveHandlers;
import cn.uc.paysdk.core.utils.PayStatistics;
import cn.uc.paysdk.lib.callback.BooleanCallback;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class RealTimeOrderPoller extends OrderPollScheduler {
    static String REALTIME_TAG = "RealTimeOrderHandler";
    /**
     * Waits in seconds, indexed by round; the array passed in is held by reference.
     */
    final int[] delays;
    /**
     * The queue this order came from; the poller removes the order's entry from it when it stops.
     */
    final Vector<HashMap<String, JSONObject>> orders;

    public RealTimeOrderPoller(Vector<HashMap<String, JSONObject>> orders,
                               int[] delays) {
        this.orders = orders;
        this.delays = delays;
    }

    public void startPolling(final Context context,
                             final HashMap<String, JSONObject> map) {
        // The map holds one entry, from the trade id to the order's JSON data, which is read here
        // for ext_info and the optional callback and statistic keys.
        final String tradeId = map.keySet().iterator().next();
        final JSONObject object = map.get(tradeId);
        // The Handler is created on the calling thread, so its messages run on that thread's
        // Looper.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Captured so the background callbacks can cancel messages on this handler,
                // unregister it and schedule its next round.
                final Handler self = this;
                // 发送查询请求，查询实时订单的交易状态
                final Message nextMessage = new Message();
                // nextMessage is never sent; its code is the next round number, used in logs and
                // passed to advanceRound. For example, the query for message 0 logs qt=1 and, if
                // needed, schedules message 1 after delays[1] seconds.
                nextMessage.what = msg.what + 1;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // ext_info is sent as the query remark; when the key is missing, an empty
                        // string is sent.
                        String remark = object.optString("ext_info",
                                "");
                        OrderQueryRequest.queryOrder(context,
                                tradeId, remark, new ResultCallback() {
                                    @Override
                                    public void onResult(Object... payload) {
                                        Logs.d("PaySequence", "查询成功");
                                        QueryResponse result = (QueryResponse) payload[0];
                                        // The latest raw response is stored before any callback or
                                        // check runs.
                                        OrderStore.updateRawResponse(tradeId, result.getRawResponse());

                                        try {
                                            Logs.stat(REALTIME_TAG, "OrderQuery",
                                                    "oid=" + tradeId
                                                            + "&qt=" + nextMessage.what
                                                            + "&rs=Succ&desc=");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // A BooleanCallback supplied with the order gets true on
                                        // status 00 and false on 01 or 99. Any other status leaves
                                        // it uncalled for this round.
                                        if (object.has("callback")) {
                                            BooleanCallback callback = (BooleanCallback) object
                                                    .opt("callback");
                                            if (callback != null) {
                                                String status = result.getOrder()
                                                        .getOrderStatus();
                                                if ("00".equalsIgnoreCase(status)) {
                                                    callback.onResult(true);
                                                } else if ("01".equalsIgnoreCase(status)
                                                        || "99".equalsIgnoreCase(status)) {
                                                    callback.onResult(false);
                                                }
                                            }
                                        }
                                        // Payment statistics are recorded when no callback is
                                        // attached, or when a callback is attached together with a
                                        // statistic key.
                                        if (!object.has("callback")
                                                || object.has("statistic")) {
                                            QueryResponse.OrderDetail order = result.getOrder();
                                            String status = order.getOrderStatus();
                                            String eventId = null;
                                            if ("00".equalsIgnoreCase(status)) {
                                                eventId = "pay_success";
                                            } else if ("01".equalsIgnoreCase(status)
                                                    || "99".equalsIgnoreCase(status)) {
                                                eventId = "pay_failure";
                                            }
                                            // Only statuses 00, 01 and 99 produce an event; any
                                            // other status records nothing.
                                            if (!TextUtils.isEmpty(eventId)) {
                                                // payType stays 0 when the order has no pay type;
                                                // otherwise the code is mapped through PayChannel to
                                                // a statistics payment type.
                                                int payType = 0;
                                                if (!TextUtils
                                                        .isEmpty(order.getPayType())) {
                                                    payType = PayStatistics
                                                            .getPaymentType(PayChannel
                                                                    .fromCode(order
                                                                            .getPayType()));
                                                }
                                                PayStatistics
                                                        .record(
                                                                REALTIME_TAG,
                                                                eventId,
                                                                "order="
                                                                        + order.getTradeId()
                                                                        + "&payment="
                                                                        + payType
                                                                        + "&money="
                                                                        + order.getOrderAmount()
                                                        );
                                            }
                                        }

										/*
                                         * 检查通知服务器是否合法,
										 * 如果正常则返回true，停止轮训查询订单，
										 * 如果不成功则返回false，继续下一轮轮训查询
										 */
                                        boolean checkFlag = OrderResponseChecker
                                                .checkResponse(context, result, false);
                                        // A failed check keeps polling. advanceRound either
                                        // schedules the next round or, after the last entry, ends
                                        // polling and removes the order from OrderStore.
                                        if (!checkFlag) {
                                            advanceRound(context,
                                                    orders,
                                                    map, self, nextMessage.what,
                                                    delays);

                                            try {
                                                Logs.stat(
                                                        REALTIME_TAG,
                                                        "OrderQuery",
                                                        "oid=" + tradeId + "&qt="
                                                                + nextMessage.what
                                                                + "&rs=Succ&desc=CP Response Fail Order Query Try Later");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A passed check stops polling: the pending round is
                                            // cancelled, the order leaves its queue and the handler
                                            // is unregistered. The store keeps the order for the sync.
                                            self.removeMessages(nextMessage.what);
                                            orders.remove(map);
                                            ActiveHandlers.handlers.remove(self);
                                        }
                                    }
                                }, new ResultCallback() {
                                    @Override
                                    public void onResult(Object... payload) {
                                        // 查询失败
                                        if (payload.length > 0
                                                && !(payload[0] instanceof QueryResponse)) {
                                            // The payload's text becomes the failure description
                                            // in the statistics line.
                                            Logs.stat(REALTIME_TAG, "OrderQuery", "oid="
                                                    + tradeId + "&qt="
                                                    + nextMessage.what
                                                    + "&rs=Fail&desc="
                                                    + payload[0].toString());
                                        }
                                        // 查询成功且不是00，99状态
                                        else {
                                            QueryResponse result = (QueryResponse) payload[0];
                                            // The order status is logged, or Unknown when the
                                            // response has no order detail.
                                            Logs.stat(REALTIME_TAG, "OrderQuery", "oid="
                                                    + tradeId
                                                    + "&qt="
                                                    + nextMessage.what
                                                    + "&rs=Succ&desc=Order Status Error Order Status:"
                                                    + (result.getOrder() == null ? "Unknown"
                                                    : result.getOrder().getOrderStatus()));
                                        }
                                        // Both kinds of failure move on to the next round, so a
                                        // failing query still uses up one schedule entry.
                                        advanceRound(context, orders, map, self,
                                                nextMessage.what, delays);
                                    }
                                });
                    }
                });
            }

        };
        // The handler is registered before its first message is posted, so ActiveHandlers holds it
        // for as long as it polls. With SHORT_POLL_DELAYS, delays[0] is 0 and the first query is
        // posted at once.
        ActiveHandlers.handlers.add(handler);

        // 开始查询，delays[0]是第一个间隔时间
        handler.sendEmptyMessageDelayed(0, delays[0] * 1000);
    }

}
