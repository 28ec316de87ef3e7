/*
 * Builds a Handler that every two minutes pushes locally stored order outcomes to the payment
 * server. Creating the handler first prunes the local stores. Each message that arrives while the
 * service is alive runs one sync pass on BackgroundExecutor. The pass resends either a notify
 * status or a pay result for each order and marks the order synced on success. Each pass
 * reschedules message 0 after SYNC_INTERVAL_MS, so one initial message keeps the loop going until
 * the service is flagged destroyed.
 */
package cn.uc.paysdk.core.order.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.config.util.AppUtil;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.payorder.store.StoredOrder;
import cn.uc.paysdk.core.model.ResultStatus;
import cn.uc.paysdk.core.order.OrderSyncClient;
import cn.uc.paysdk.core.transaction.operator.OperatorConstants;
import cn.uc.paysdk.core.transaction.operator.OperatorSyncOrderDao;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.ArrayList;

public class RemoteOrderSyncHandler {
    private static String SYNC_TAG = "RemoteServerOrderSyncHandler";
    /**
     * 120 000 ms, or two minutes, between passes; the same wait is used when sync is not allowed.
     */
    private static int SYNC_INTERVAL_MS = 120 * 1000;

    public static Handler createHandler(final Context context) {

        // Runs once per createHandler call: stale orders are cleared and deleteExcessOrders is
        // given MAX_KEPT_ORDERS before any message is handled.
        OrderStore.clearStaleOrders();
        OperatorSyncOrderDao.deleteExcessOrders(OperatorConstants.MAX_KEPT_ORDERS);

        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logs.d(SYNC_TAG, "sync order to service handeler" + msg.what);
                // A destroyed service drops pending messages and schedules no further pass.
                if (IShareVarsOperater.isServiceDestroy()) {
                    removeMessages(msg.what);
                    return;
                }
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When AppUtil does not allow sync, the pass is skipped and retried
                            // after the usual interval.
                            if (!AppUtil.isSyncAllowed(IShareVarsOperater.getGlobalContext())) {
                                sendEmptyMessageDelayed(0, SYNC_INTERVAL_MS);
                                return;
                            }
                            ArrayList<StoredOrder> orders = OrderStore.getRecentOrders();
                            // Stale orders are appended to the recent list, so both groups go
                            // through the same loop.
                            orders.addAll(OrderStore.getStaleOrders());

                            if (orders.size() > 0) {
                                int count = orders.size();

                                for (int i = 0; i < count; i++) {
                                    StoredOrder order = orders.get(i);
                                    String tradeId = order.tradeId;
                                    int queryCount = order.queryCount;
                                    Logs.d(SYNC_TAG, "sync order in 2 minutes:"
                                            + tradeId + "isQuery = " + queryCount);

                                    boolean isSynced;
                                    // 如果已查询就补发notify状态到支付SDK服务器
                                    if (queryCount > 0) {
                                        // The stored status string is turned into a ResultStatus
                                        // before it is resent.
                                        isSynced = OrderSyncClient
                                                .syncNotifyStatus(tradeId,
                                                        ResultStatus
                                                                .fromString(order.status));
                                    }
                                    // 如果未查询就补发支付结果到支付SDK服务器
                                    else {
                                        // The pay result comes from the OperatorSyncOrderDao
                                        // record for this trade id.
                                        isSynced = OrderSyncClient
                                                .syncPayResult(OperatorSyncOrderDao
                                                        .findByTradeId(tradeId));
                                        // The operator record is deleted only after a successful
                                        // pay-result sync, so a failed send is retried on the next
                                        // pass with the same record.
                                        if (isSynced) {
                                            OperatorSyncOrderDao.deleteByTradeId(tradeId);
                                        }
                                    }
                                    // Orders not marked here stay in the store and are tried again
                                    // on the next pass.
                                    if (isSynced) {
                                        OrderStore.markSynced(tradeId);
                                    }
                                }
                            } else {
                                Logs.d(SYNC_TAG,
                                        "no orders need to sync to remote service");
                            }
                        } catch (Exception e) {
                            // An exception skips the remaining orders of this pass. It is logged
                            // with ERROR_CODE_6019 and an empty text when the exception has no
                            // message.
                            Logs.e(SYNC_TAG,
                                    ErrorCodes.ERROR_CODE_6019,
                                    "syncServiceOrderHandler comeout of exception："
                                            + (e.getMessage() == null ? ""
                                            : e.getMessage()));
                        }
                        // This runs after both a normal pass and a caught exception, which keeps
                        // the two-minute cycle going.
                        sendEmptyMessageDelayed(0, SYNC_INTERVAL_MS);
                    }
                });
            }
        };
    }

}
