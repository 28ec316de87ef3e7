/*
 * Drives the order service that StartService starts, on the Robolectric main looper, which the
 * tests advance by hand with idle and run. The tests watch the handlers the service keeps in
 * ActiveHandlers. They check that a poller stops once an order reaches a final status and that the
 * game hears each result only once. They also check that unpaid orders are dropped after their
 * rounds, that pending results are synced to the server, and that StopService removes every
 * handler.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;
import cn.uc.paysdk.core.order.VerifyCodeOrderFlow;
import cn.uc.paysdk.core.payorder.result.PendingOrderQueues;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.transaction.ActiveHandlers;
import cn.uc.paysdk.core.transaction.operator.OperatorSyncOrderDao;
import cn.uc.paysdk.core.ui.PayRecorder;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKCore;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The order service that StartService starts: polling, telling the game, the history pass, syncing. */
public class OrderServiceTest extends PaySdkTestBase {
    private static final String QUERY = "cn.uc.paysdk.order.query";
    private static final String NOTIFY_SYNC = "cn.uc.paysdk.notify.sync";
    private static final String RESULT_SYNC = "cn.uc.paysdk.unipay.result.sync";
    /**
     * Collects each status that the queued order's own callback reports, kept apart from what the
     * game listener receives.
     */
    private final List<Integer> callbackResults = new CopyOnWriteArrayList<>();
    /**
     * Saved so that restoreZone can undo the time zone change made by the operator sync test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void resetStandIns() {
        EgamePay.setPaid(false);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void service(Commands command) {
        SDKCore.invoke(command, null, activity, null);
    }

    private long count(String service) {
        return server.services().stream().filter(service::equals).count();
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward and runs every message that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Moves the clock on a second at a time, giving background work a moment, until done or time is up. */
    private static void run(int seconds, BooleanSupplier done) {
        // Steps one second at a time, at most the given number of times, and stops early once done
        // is true; the 5 ms sleep gives pool threads time to post back. With () -> false it always
        // spends the full span, which tests use to show that nothing more happens.
        for (int s = 0; s < seconds && !done.getAsBoolean(); s++) {
            idle(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The game pays; the SDK creates a verify-code order at the stand-in, stores it and, if asked, queues it. */
    private String verifyCodeOrder(boolean queue) {
        SDKCore.invoke(Commands.Pay, payParams("6"), activity, payListener);
        // Builds the order from the payment data recorded by the Pay call just above, so that call
        // must come first.
        String tradeId = VerifyCodeOrderFlow.createOrder(PayRecorder.getPaymentData(), "13300000000").getTradeId();
        if (queue) {
            VerifyCodeOrderFlow.addToQueryQueue(tradeId, "6", (status, extras) -> callbackResults.add(status));
        }
        return tradeId;
    }

    /** Starts the service; returns the poller the heartbeat started for the one queued order. */
    private Handler startService() {
        service(Commands.StartService);
        // Running the looper lets StartService post its handlers, and the last of the four is
        // taken as the poller for the queued order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ActiveHandlers.handlers.size());
        return ActiveHandlers.handlers.lastElement();
    }

    /** Runs the poller's rounds from round on until it stops or reaches until; each answer is awaited. */
    private static int poll(Handler poller, int round, int until) {
        // Round r is a message whose what equals r on the poller. The clock moves until round r is
        // handled, and then the test waits until round r+1 is scheduled or the poller is removed.
        // The result is the number of rounds reached, capped at until: poll(p, 0, 2) returns 2 if
        // the poller is still there after two rounds.
        while (ActiveHandlers.handlers.contains(poller) && round < until) {
            while (poller.hasMessages(round)) {
                idle(1);
            }
            int next = ++round;
            // next is a final copy because the lambda can't capture round, which keeps changing.
            await(() -> poller.hasMessages(next) || !ActiveHandlers.handlers.contains(poller));
        }
        return round;
    }

    @Test
    public void paidBankCardOrderIsReportedOnceAndPollingStops() throws Exception {
        server.setPayConfig("[{\"pay_ctg\":[\"all\"],\"pay_ctg_list\":{\"all\":{\"name\":\"all\",\"values\":[0],"
                + "\"pay_type_list\":[\"800\"]}}}]");
        init();
        service(Commands.StartService);
        openPayScreen(payParams("6"));
        // Opening the screen puts the order in the long-poll queue, and the wait is for exactly
        // one entry.
        await(() -> PendingOrderQueues.longPollOrders.size() == 1);
        String tradeId = server.lastTradeId();
        // One second lets the service start a fourth handler, the poller for this order.
        idle(1);
        assertEquals(4, ActiveHandlers.handlers.size());
        Handler poller = ActiveHandlers.handlers.lastElement();
        // Two rounds while the server still reports the order unpaid bring nothing to the game.
        int round = poll(poller, 0, 2);
        assertTrue(payListener.successes.isEmpty());

        // 00 is the status for which these tests expect a success result; 01 in the next test
        // leads to a failure.
        server.setOrderStatus(tradeId, "00");
        poll(poller, round, 20);
        assertFalse(ActiveHandlers.handlers.contains(poller));
        assertEquals(1, payListener.successes.size());
        assertEquals(101, payListener.successes.get(0).getType());
        JSONObject data = new JSONObject(payListener.successes.get(0).getData());
        assertEquals(tradeId, data.getString("trade_id"));
        assertEquals("800", data.getString("pay_type"));
        assertEquals("attach", data.getString("attach_info"));
        // After the poller is gone, 400 seconds of clock bring no further query and no second
        // report.
        long queries = count(QUERY);
        run(400, () -> false);
        assertEquals(queries, count(QUERY));
        assertEquals(1, payListener.count());
    }

    @Test
    public void failedVerifyCodeOrderGoesToItsCallbackAndTheGameOnce() {
        init();
        String tradeId = verifyCodeOrder(true);
        // Set before the service starts, so the very first round already sees the failure.
        server.setOrderStatus(tradeId, "01");
        Handler poller = startService();
        assertEquals(1, poll(poller, 0, 20));
        // The order's callback gets status 1 and the game gets error 6022, each exactly once.
        assertEquals(List.of(1), callbackResults);
        assertEquals(1, payListener.errors.size());
        assertEquals(6022, payListener.errors.get(0).getCode());
        assertTrue(payListener.successes.isEmpty());
    }

    @Test
    public void unpaidOrderIsDroppedAfterItsRoundsEvenWhenQueriesFail() {
        init();
        String tradeId = verifyCodeOrder(true);
        Handler poller = startService();
        int round = poll(poller, 0, 4);
        // After four unpaid rounds the server refuses every further query.
        server.refuse(QUERY);
        // Refused queries still use up rounds: the poller is gone after round 9, and the server
        // has logged 10 query requests in all.
        assertEquals(9, poll(poller, round, 20));
        assertEquals(10, count(QUERY));
        assertTrue(PendingOrderQueues.shortPollOrders.isEmpty());
        // The unpaid order leaves both the short-poll queue and the history store without any
        // callback or game result.
        assertFalse(OrderStore.getHistoryOrders().stream().anyMatch(o -> o.tradeId.equals(tradeId)));
        assertTrue(callbackResults.isEmpty());
        assertEquals(0, payListener.count());
    }

    @Test
    public void historyPassAndPollerReportAPaidOrderOnceAndTheSyncSendsItsNotifyStatus() throws Exception {
        init();
        String tradeId = verifyCodeOrder(true);
        // Paid before the service starts, so both the history pass and the poller see it paid.
        // Each queries once, giving two queries, yet the callback and the game each fire only
        // once.
        server.setOrderStatus(tradeId, "00");
        service(Commands.StartService);
        await(() -> count(QUERY) == 2 && callbackResults.size() == 1 && payListener.count() == 1);
        assertEquals(List.of(0), callbackResults);
        assertEquals(1, payListener.successes.size());

        // Waits until the notify sync has been sent once and the order has left the recent list.
        run(300, () -> count(NOTIFY_SYNC) == 1 && OrderStore.getRecentOrders().isEmpty());
        JSONObject sync = server.lastRequest(NOTIFY_SYNC);
        assertEquals(tradeId, sync.getString("trade_id"));
        assertEquals("00", sync.getString("notify_status"));
        assertTrue(OrderStore.getRecentOrders().isEmpty());
        // Another 300 seconds must bring no second sync, query or report.
        run(300, () -> false);
        assertEquals(1, count(NOTIFY_SYNC));
        assertEquals(2, count(QUERY));
        assertEquals(1, payListener.count());
    }

    @Test
    public void operatorPayResultIsSyncedOnceANetworkIsThere() throws Exception {
        // SIM operator 46003 with pay type 307 and channel 9001 gives an operator SDK pay, as in
        // OperatorSdkPayTest.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("46003");
        server.setOperChannel("9001");
        server.setPayConfig("[{\"pay_ctg\":[\"all\"],\"pay_ctg_list\":{\"all\":{\"name\":\"all\",\"values\":[0],"
                + "\"pay_type_list\":[\"307\"]}}}]");
        // The order is made with the local clock an hour behind, so the service later finds it over 30 minutes old.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-01:00"));
        init();
        Bundle params = payParams("6");
        params.putString("pay_code", "5001");
        SDKCore.invoke(Commands.Pay, params, activity, payListener);
        await(() -> payListener.count() > 0);
        // The zone goes back before the service runs, so only the order's creation used the
        // shifted clock.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the service's sync handler must not send the result yet.
        shadowOf(cm).setActiveNetworkInfo(null);
        service(Commands.StartService);
        shadowOf(Looper.getMainLooper()).idle();
        // The handler at index 2 is the sync handler, and the wait is for its next run to be
        // scheduled.
        Handler sync = ActiveHandlers.handlers.get(2);
        await(() -> sync.hasMessages(0));
        assertEquals(0, count(RESULT_SYNC));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the clock moves until exactly one result sync is sent and no
        // stale order is left.
        run(300, () -> count(RESULT_SYNC) == 1 && OrderStore.getStaleOrders().isEmpty());
        JSONObject request = server.lastRequest(RESULT_SYNC);
        assertEquals("5001", request.getString("bill_code"));
        assertEquals("CT", request.getString("oper"));
        // Once synced, the order's row is gone from t_OperatorSyncOrder.
        assertNull(OperatorSyncOrderDao.findByTradeId(request.getString("trade_id")));
        // This operator SDK order causes no query requests at all.
        assertEquals(0, count(QUERY));
    }

    @Test
    public void stopServiceStopsPolling() {
        init();
        String tradeId = verifyCodeOrder(true);
        Handler poller = startService();
        poll(poller, 0, 1);
        long queries = count(QUERY);
        // StopService clears every handler at once, with no looper time needed.
        service(Commands.StopService);
        assertTrue(ActiveHandlers.handlers.isEmpty());

        // Even a paid status afterwards brings no query, callback or report over 400 seconds.
        server.setOrderStatus(tradeId, "00");
        run(400, () -> false);
        assertEquals(queries, count(QUERY));
        assertTrue(callbackResults.isEmpty());
        assertEquals(0, payListener.count());
    }
}
