/*
 * Hands out one shared SQLiteOpenHelper for the order database, built on SdkConfig.appContext.
 * getOrderDB builds a new helper when that context object changes. The helper creates both order
 * tables the first time the database file is created.
 */
package cn.uc.paysdk.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.paysdk.config.SdkConfig;

/**
 * 订单数据库：运营商SDK订单表t_OperatorSyncOrder与订单存储表t_order
 */
public class DaoFactory {
	private static final String DB_NAME = "cn.uc.paysdk.order.db";
	private static OrderDb orderDb;

	/** 在SdkConfig.appContext上打开（换了应用上下文时重新打开） */
	public static synchronized OrderDb getOrderDB() {
		// Reuse depends on object identity: the same context object gets the cached helper, and
		// any other object gets a new one.
		if (orderDb == null || orderDb.context != SdkConfig.appContext) {
			orderDb = new OrderDb(SdkConfig.appContext);
		}
		return orderDb;
	}

	public static class OrderDb extends SQLiteOpenHelper {
		private final Context context;

		OrderDb(Context context) {
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table t_OperatorSyncOrder (trade_id TEXT, order_id TEXT, prd_name TEXT,"
					+ " order_amt TEXT, oper TEXT, bill_code TEXT, oper_order_id TEXT, order_time TEXT,"
					+ " finish_time TEXT, apn_type TEXT, pay_result INTEGER, attach_info TEXT, user_id TEXT,"
					+ " game_sdk_ver TEXT, pay_sdk_ver TEXT, channel_id TEXT, phone TEXT, imsi TEXT, imei TEXT,"
					+ " mac TEXT, model TEXT, os TEXT, os_ver TEXT)");
			// trade_id is the primary key of t_order, so a second row with the same trade id
			// conflicts. t_OperatorSyncOrder has no key and accepts duplicate rows.
			db.execSQL("create table t_order (trade_id TEXT PRIMARY KEY, order_time TEXT, remark TEXT,"
					+ " raw_response TEXT, query_count INTEGER, status TEXT, synced INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * @param mode 0 可写，其他 只读
		 */
		public SQLiteDatabase getDatabase(int mode) {
			// Any non-zero mode asks for a readable database, and SQLiteOpenHelper usually returns
			// its writable one even then.
			return mode == 0 ? getWritableDatabase() : getReadableDatabase();
		}
	}
}
