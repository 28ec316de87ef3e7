/*
 * Runs a blocking order query on the calling thread and sends the result to one of two callbacks.
 */
package cn.uc.paysdk.core.payorder.request;

import android.content.Context;

import cn.uc.paysdk.core.callback.ResultCallback;
import cn.uc.paysdk.core.model.QueryResponse;
import cn.uc.paysdk.core.order.OrderQueryClient;

/**
 * 在调用线程上查询订单状态
 */
public class OrderQueryRequest {

	/**
	 * 订单状态为"00"、"01"或"99"时回调onSuccess(QueryResponse)；其余（错误信息或其他状态）回调onFailure(结果)
	 */
	public static void queryOrder(Context context, String tradeId, String remark, ResultCallback onSuccess,
			ResultCallback onFailure) {
		// The result is either a QueryResponse or some other object for the error case. Only a
		// QueryResponse has its status inspected.
		Object result = OrderQueryClient.queryOrder(tradeId);
		if (result instanceof QueryResponse) {
			QueryResponse response = (QueryResponse) result;
			String status = response.getOrder().getOrderStatus();
			if ("00".equals(status) || "01".equals(status) || "99".equals(status)) {
				// The caller's remark is attached only when the status is 00, 01 or 99, just
				// before onSuccess. A QueryResponse with any other status goes to onFailure
				// unchanged.
				response.getOrder().setRemark(remark);
				onSuccess.onResult(response);
				return;
			}
		}
		onFailure.onResult(result);
	}
}
