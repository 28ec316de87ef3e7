/*
 * Raw-SQL access to the t_OperatorSyncOrder table in database 0 of DaoFactory.getOrderDB().
 * saveOrder inserts a row with attach info Base64-encoded and updatePayResult records the
 * operator's result. findByTradeId reads a row back and decodes attach info, deleteByTradeId
 * removes a row and deleteExcessOrders trims old failed rows. Every value goes through quote
 * before it enters the SQL text. A lookup that finds no row also drops the trade id from
 * OrderStore.
 */
package cn.uc.paysdk.core.transaction.operator;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import cn.uc.paysdk.common.codec.Base64Codec;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.crypto.StringEncoder;
import cn.uc.paysdk.core.payorder.store.OrderStore;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.logger.Logs;

public class OperatorSyncOrderDao {

	private static String TAG = "OperatorSdkOrderDao";
	/**
	 * Padded with spaces so it can sit between SQL keywords without extra spacing.
	 */
	private static final String TABLE_NAME = " t_OperatorSyncOrder ";

	/**
	 * 转义为SQL字符串字面量，null按"null"写入
	 */
	private static String quote(String value) {
		// String.valueOf turns null into the text "null", so a null trade id matches only a row
		// stored with that literal. sqlEscapeString adds single quotes and doubles embedded ones,
		// so O'x becomes 'O''x'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public static OperatorSdkOrderData findByTradeId(String tradeId) {
		OperatorSdkOrderData order = null;
		Logs.d(TAG, "开始查询需要同步给服务器的订单数据: tradeId=" + tradeId);
		Cursor c = DaoFactory.getOrderDB().getDatabase(0).rawQuery("select * from " + TABLE_NAME
				+ " where trade_id = " + quote(tradeId), null);
		// If several rows share the trade id, each overwrites order, so the last row returned
		// wins.
		while (c.moveToNext()) {
			String id = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_TRADE_ID));
			String orderId = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_ORDER_ID));
			String prdName = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_PRD_NAME));
			String orderAmt = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_ORDER_AMT));
			String oper = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_OPER));
			String billCode = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_BILL_CODE));
			String operOrderId = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_OPER_ORDER_ID));
			String orderTime = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_ORDER_TIME));
			String apnType = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_APN_TYPE));
			String finishTime = c.getString(c
					.getColumnIndex(OperatorSdkOrderData.COLUMN_FINISH_TIME));
			String attachInfo = c.getString(c
					.getColumnIndex("attach_info"));
			// Reverses saveOrder's encoding. An empty decode result keeps the stored Base64 text
			// as it is.
			if (!TextUtils.isEmpty(attachInfo)) {
				byte[] extra = Base64Codec.decode(attachInfo);
				if (extra.length > 0) {
					attachInfo = StringEncoder.encode(extra);
				}
			}
			order = new OperatorSdkOrderData();
			order.setTradeId(id);
			order.setOrderId(orderId);
			order.setPrdName(prdName);
			order.setOrderAmt(orderAmt);
			order.setOper(oper);
			order.setBillCode(billCode);
			order.setOperOrderId(operOrderId);
			order.setOrderTime(orderTime);
			order.setApnType(apnType);
			order.setFinishTime(finishTime);
			order.setAttachInfo(attachInfo);
			Logs.d(TAG, "查询到一条" + "[tradeId:" + id + "]");
		}
		c.close();

		// A missing row means nothing to sync, so the trade id is also removed from OrderStore.
		if (order == null) {
			OrderStore.removeOrder(tradeId);
		}

		Logs.d(TAG, "完成查询需要同步给服务器的订单数据");
		return order;
	}

    /**
     * 删除过多的失败订单，保留最近的maxRecord条记录
     *
     * @param maxRecord
     *            ，保留的最新记录条数
     */
    public static void deleteExcessOrders(int maxRecord) {

		// The delete runs only when the table holds more than maxRecord rows. The inner select
		// orders all rows newest first by order_time and skips the newest maxRecord. For example,
		// with 60 rows and maxRecord 50 it returns the 10 oldest, and only those with pay_result 0
		// are deleted. RuntimeExceptions are printed and not rethrown.
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("delete from ").append(TABLE_NAME).append(" where (select count(trade_id) from ")
					.append(TABLE_NAME).append(" ) > ").append(maxRecord)
					.append(" and pay_result = 0").append(" and trade_id in ")
					.append("(select trade_id from ").append(TABLE_NAME)
					.append(" order by order_time desc limit ")
					.append("(select count(trade_id) from ").append(TABLE_NAME).append(") offset ")
					.append(maxRecord).append(")");

			String sql = buffer.toString();
			DaoFactory.getOrderDB().getDatabase(0).execSQL(sql);
			Logs.d(TAG, "删除失败的订单，保留最近50条记录");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

    }

	public static void saveOrder(OperatorSdkOrderData order) {
		try {
			String attachInfo = order.getAttachInfo();
			String extInfo = "";
			if (!TextUtils.isEmpty(attachInfo)) {
				extInfo = Base64Codec.encode(StringEncoder.toBytes(order
						.getAttachInfo()));
				// The Base64 text is cut to 100 characters, so longer attach info is stored
				// truncated.
				int maxLen = 100;
				if (extInfo != null && extInfo.length() > maxLen) {
					extInfo = extInfo.substring(0, maxLen);
				}
			}
			Logs.d(TAG, "[extInfo:" + extInfo + "]");
			StringBuffer buffer = new StringBuffer();
			// finish_time, oper_order_id and pay_result are not set on insert; updatePayResult
			// fills them later.
			buffer.append("insert into ").append(TABLE_NAME)
					.append(" (trade_id, order_id, prd_name, order_amt, oper, bill_code,")
					.append("order_time, apn_type, attach_info")
					.append(") values (")
					.append(quote(order.getTradeId()) + ",")
					.append(quote(order.getOrderId()) + ",")
					.append(quote(order.getPrdName()) + ",")
					.append(quote(order.getOrderAmt()) + ","
							+ quote(order.getOper()) + ","
							+ quote(order.getBillCode()) + ",")
					.append(quote(order.getOrderTime()) + ",")
					.append(quote(order.getApnType()) + ",")
					.append(quote(extInfo)).append(");");
			String sql = buffer.toString();
			DaoFactory.getOrderDB().getDatabase(0).execSQL(sql);
			Logs.d(TAG, "向数据库插入订单成功" + "[tradeId:" + order.getTradeId() + "]");
		} catch (Exception e) {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6021, "向数据库插入订单失败:" + "tradeId:"
					+ order.getTradeId() + " Msg:" + e.getMessage());
		}
	}

	/**
	 * payResult is appended as a bare integer while the other values are quoted. Failures are
	 * logged with ERROR_CODE_6021 and not rethrown.
	 */
	public static void updatePayResult(String tradeId, String operOrderId,
			String finishTime, int payResult) {
		try {
			StringBuffer updateBuffer = new StringBuffer();
			updateBuffer.append("update ").append(TABLE_NAME)
					.append(" set finish_time = ")
					.append(quote(finishTime))
					.append(", oper_order_id = " + quote(operOrderId))
					.append(", pay_result = " + payResult)
					.append(" where trade_id = ").append(quote(tradeId));
			DaoFactory.getOrderDB().getDatabase(0).execSQL(updateBuffer.toString());
			Logs.d(TAG, "更新支付时间到数据库成功" + "[tradeId:" + tradeId + "]");
		} catch (Exception e) {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6021, "更新支付时间到数据库失败" + "tradeId:" + tradeId
					+ " Msg:" + e.getMessage());
		}
	}

	/**
	 * Unlike the other writers this has no try block, so a database exception reaches the caller.
	 */
	public static void deleteByTradeId(String tradeId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("delete from ").append(TABLE_NAME)
				.append(" where trade_id = " + quote(tradeId) + ";");
		String sql = buffer.toString();
		DaoFactory.getOrderDB().getDatabase(0).execSQL(sql);
		Logs.d(TAG, "删除从运营商SDK支付订单数据库已同步服务器的订单!" + " tradeId=" + tradeId);
	}
}
