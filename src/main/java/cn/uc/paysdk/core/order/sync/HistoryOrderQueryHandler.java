/*
 * Builds a main-thread Handler that, on each message with code 0, queries the server again for
 * every order that OrderStore returns as history. The work runs on BackgroundExecutor. For each
 * order, a successful query updates the stored raw response and passes the result to
 * OrderResponseChecker with the flag true. Failures and unaccepted statuses are only logged as
 * statistics. The handler never reschedules itself, so each pass needs its own message.
 */
package cn.uc.paysdk.core.order.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.core.callback.ResultCallback;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.core.payorder.store.StoredOrder;
import cn.uc.paysdk.core.payorder.request.OrderQueryRequest;
import cn.uc.paysdk.core.payorder.result.OrderResponseChecker;
import cn.uc.paysdk.core.model.QueryResponse;
import cn.uc.paysdk.lib.executor.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.ArrayList;

public class HistoryOrderQueryHandler {

	private static String HISTORY_TAG = "HistoryOrderQueryHandler";


	public static Handler createHandler(final Context context) {
		return new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Only message code 0 starts a pass; any other code is ignored.
				if (msg.what != 0) {
					return;
				}

				// Once the service is flagged destroyed, pending messages with this code are
				// dropped, so no further pass runs.
				if (IShareVarsOperater.isServiceDestroy()) {
					removeMessages(msg.what);
					return;
				}
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Logs.d(HISTORY_TAG, "service handeler" + msg.what);
						try {

							ArrayList<StoredOrder> orders = OrderStore
									.getHistoryOrders();
							// An empty history list ends the pass with no request sent.
							if (orders.size() > 0) {
								int count = orders.size();

								for (int i = 0; i < count; i++) {
									final StoredOrder order = orders.get(i);
									final String tradeId = order.tradeId;

									Logs.d(HISTORY_TAG, "order in 30 minutes:"
											+ tradeId);
									OrderQueryRequest.queryOrder(
											IShareVarsOperater
													.getGlobalContext(),
											tradeId, order.remark, new ResultCallback() {
												@Override
												public void onResult(
														Object... payload) {
													QueryResponse  result = (QueryResponse) payload[0];
													// The raw response is stored before the remark is
													// set and before the check runs.
													OrderStore.updateRawResponse(tradeId, result.getRawResponse());

													// The stored remark is copied onto the parsed order,
													// so the checker sees the remark that was sent with
													// the query.
													result.getOrder().setRemark(order.remark);

													try {
														Logs.stat(HISTORY_TAG, "OrderQuery",
																		"oid=" + tradeId + "&qt=x&rs=Succ&desc=From 30m History");
													} catch (Exception e) {
														e.printStackTrace();
													}

													OrderResponseChecker.checkResponse(
															IShareVarsOperater
															.getGlobalContext(),result, true);
												}
											},
											new ResultCallback() {
												@Override
												public void onResult(
														Object... payload) {
													// 查询失败
													if (payload.length > 0
															&& !(payload[0] instanceof QueryResponse)) {
														// A payload that is not a QueryResponse is logged
														// with its text as a failed query, and nothing else
														// happens for that order.
														Logs.stat(HISTORY_TAG,"OrderQuery","oid="+ tradeId+ "&qt=x&rs=Fail&desc="+ payload[0].toString());
														return;
													}
													// 查询成功且不是00，99状态
													QueryResponse result = (QueryResponse) payload[0];
													// The order status is logged, or Unknown when the
													// response has no order detail.
													Logs.stat(HISTORY_TAG,"OrderQuery","oid="+ tradeId+ "&qt=x&rs=Succ&desc=Order Status Error Order Status:"+ (result.getOrder()==null ? "Unknown":result.getOrder().getOrderStatus()));
												}
											});
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		};
	}
}
