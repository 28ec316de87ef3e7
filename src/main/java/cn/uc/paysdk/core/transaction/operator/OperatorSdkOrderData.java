/*
 * Row model for the operator order table. The COLUMN_ constants name the columns
 * OperatorSyncOrderDao reads, and the fields mirror one row. It does not extend OperatorBaseData:
 * it repeats those six fields and adds operator order id, order and finish times, APN type and
 * attach info.
 */
package cn.uc.paysdk.core.transaction.operator;

public class OperatorSdkOrderData {
	/**
	 * findByTradeId finds columns by these names, but saveOrder and updatePayResult spell the
	 * names as literals, so a rename must be made in both places.
	 */
	public static final String COLUMN_TRADE_ID = "trade_id";
	public static final String COLUMN_ORDER_ID = "order_id";
	public static final String COLUMN_PRD_NAME = "prd_name";
	public static final String COLUMN_ORDER_AMT = "order_amt";
	public static final String COLUMN_OPER = "oper";
	public static final String COLUMN_BILL_CODE = "bill_code";
	public static final String COLUMN_OPER_ORDER_ID = "oper_order_id";
	public static final String COLUMN_ORDER_TIME = "order_time";
	public static final String COLUMN_FINISH_TIME = "finish_time";
	public static final String COLUMN_APN_TYPE = "apn_type";
	/**
	 * updatePayResult writes this as an integer, and deleteExcessOrders removes only rows where it
	 * is 0. No field here holds it.
	 */
	public static final String COLUMN_PAY_RESULT = "pay_result";
	/**
	 * These columns have no matching field here, and OperatorSyncOrderDao neither reads nor writes
	 * them.
	 */
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_GAME_SDK_VER = "game_sdk_ver";
	public static final String COLUMN_PAY_SDK_VER = "pay_sdk_ver";
	public static final String COLUMN_CHANNEL_ID = "channel_id";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_IMSI = "imsi";
	public static final String COLUMN_IMEI = "imei";
	public static final String COLUMN_MAC = "mac";
	public static final String COLUMN_MODEL = "model";
	public static final String COLUMN_OS = "os";
	public static final String COLUMN_OS_VER = "os_ver";

	private String tradeId;

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private String prdName;

	public String getPrdName() {
		return prdName;
	}

	public void setPrdName(String prdName) {
		this.prdName = prdName;
	}

	private String orderAmt;

	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	private String oper;

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	private String billCode;

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	private String operOrderId;

	public String getOperOrderId() {
		return operOrderId;
	}

	public void setOperOrderId(String operOrderId) {
		this.operOrderId = operOrderId;
	}

	private String orderTime;

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	private String finishTime;

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	private String apnType;

	public String getApnType() {
		return apnType;
	}

	public void setApnType(String apnType) {
		this.apnType = apnType;
	}

	/**
	 * Stored in the attach_info column, which has no COLUMN_ constant. The Dao keeps it
	 * Base64-encoded in the table and decodes it on read.
	 */
	private String attachInfo;

	public String getAttachInfo() {
		return attachInfo;
	}

	public void setAttachInfo(String attachInfo) {
		this.attachInfo = attachInfo;
	}

	/**
	 * Prints every field, including attachInfo, in full.
	 */
	@Override
	public String toString() {
		return "OperatorSdkOrderData [tradeId=" + tradeId + ", orderId="
				+ orderId + ", prdName=" + prdName + ", orderAmt=" + orderAmt
				+ ", oper=" + oper + ", billCode=" + billCode
				+ ", operOrderId=" + operOrderId + ", orderTime=" + orderTime
				+ ", finishTime=" + finishTime + ", apnType=" + apnType
				+ ", attachInfo=" + attachInfo + "]";
	}
}
