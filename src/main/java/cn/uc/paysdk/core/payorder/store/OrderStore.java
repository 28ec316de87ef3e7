/*
 * SQLite access for locally recorded orders in t_order. A row is inserted with no status when
 * payment starts. Polling stores the raw response and raises query_count. The status becomes 00 or
 * 01 once the game is told, and synced marks rows pushed to the server. clearStaleOrders then
 * prunes rows. Time windows compare order_time strings, which works because yyyyMMddHHmmss sorts
 * as text in time order. No method locks anything itself.
 */
package cn.uc.paysdk.core.payorder.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.logger.Logs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 本地订单存储(t_order)，order_time为本地时间yyyyMMddHHmmss
 */
public class OrderStore {
	private static final String TAG = "OrderStore";
	private static final String TABLE = "t_order";
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	private static final long HISTORY_MS = 30 * 60 * 1000L;
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is seven days, computed as a long.
	 */
	private static final long KEEP_MS = 7 * 24 * 60 * 60 * 1000L;

	private static SQLiteDatabase db() {
		return DaoFactory.getOrderDB().getDatabase(0);
	}

	/** 当前时间之前ms毫秒，格式同order_time */
	private static String timeBefore(long ms) {
		// Example: at 12:00:00 local time, timeBefore(HISTORY_MS) gives the same day's 11:30:00 in
		// order_time format, so a plain string comparison against order_time works.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - ms));
	}

	public static void saveOrder(String tradeId, String localOrderTime, String remark) {
		ContentValues values = new ContentValues();
		values.put("trade_id", tradeId);
		values.put("order_time", localOrderTime);
		values.put("remark", remark);
		values.put("query_count", 0);
		values.put("synced", 0);
		// insert returns -1 on failure. The failure is only logged, and the caller is not told the
		// row is missing.
		if (db().insert(TABLE, null, values) == -1) {
			Logs.e(TAG, ErrorCodes.ERROR_CODE_6021, "向数据库插入订单失败:tradeId:" + tradeId);
		}
	}

	/** 保存查询响应，查询次数加1 */
	public static void updateRawResponse(String tradeId, String rawResponse) {
		// query_count is raised inside SQL, so no read-then-write is needed. An unknown tradeId
		// changes nothing.
		db().execSQL("update " + TABLE + " set raw_response = ?, query_count = query_count + 1 where trade_id = ?",
				new Object[] { rawResponse, tradeId });
	}

	/** "00" 已通知CP成功，"01" 已通知CP失败 */
	public static void updateStatus(String tradeId, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		db().update(TABLE, values, "trade_id = ?", new String[] { tradeId });
	}

	/** @return 记录的通知状态，没有时为null */
	public static String getStatus(String tradeId) {
		Cursor c = db().query(TABLE, new String[] { "status" }, "trade_id = ?", new String[] { tradeId }, null, null, null);
		try {
			// Returns the first matching row's status. A row that exists but was never notified
			// also gives null, the same as a missing row.
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void removeOrder(String tradeId) {
		db().delete(TABLE, "trade_id = ?", new String[] { tradeId });
	}

	public static void markSynced(String tradeId) {
		ContentValues values = new ContentValues();
		values.put("synced", 1);
		db().update(TABLE, values, "trade_id = ?", new String[] { tradeId });
	}

	/** 30分钟内创建、尚未通知CP的订单 */
	public static ArrayList<StoredOrder> getHistoryOrders() {
		// Selects orders at or after the cutoff that have no status, oldest first.
		return query("status is null and order_time >= ?", timeBefore(HISTORY_MS));
	}

	/** 已通知CP、未同步到服务器的订单 */
	public static ArrayList<StoredOrder> getRecentOrders() {
		// Any notified order, success or failure, qualifies until markSynced sets synced to 1.
		return query("synced = 0 and status is not null");
	}

	/** 30分钟前创建、从未查询过、未通知也未同步的订单（运营商SDK订单） */
	public static ArrayList<StoredOrder> getStaleOrders() {
		// Uses the same cutoff as getHistoryOrders but strictly earlier, and only rows never
		// queried, so a row is never in both sets.
		return query("synced = 0 and status is null and query_count = 0 and order_time < ?", timeBefore(HISTORY_MS));
	}

	/** 删除已同步的订单和7天前的订单 */
	public static void clearStaleOrders() {
		// Rows older than seven days are deleted whatever their status, even if they were never
		// synced.
		db().delete(TABLE, "synced = 1 or order_time < ?", new String[] { timeBefore(KEEP_MS) });
	}

	private static ArrayList<StoredOrder> query(String selection, String... args) {
		ArrayList<StoredOrder> orders = new ArrayList<StoredOrder>();
		// Rows come back sorted by order_time ascending. The column indexes 0 to 3 read below
		// follow this projection order.
		Cursor c = db().query(TABLE, new String[] { "trade_id", "remark", "query_count", "status" }, selection, args,
				null, null, "order_time");
		try {
			while (c.moveToNext()) {
				StoredOrder order = new StoredOrder();
				order.tradeId = c.getString(0);
				order.remark = c.getString(1);
				order.queryCount = c.getInt(2);
				order.status = c.getString(3);
				orders.add(order);
			}
		} finally {
			c.close();
		}
		return orders;
	}
}
