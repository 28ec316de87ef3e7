/*
 * Plain holder for one t_order row, filled by OrderStore.query.
 */
package cn.uc.paysdk.core.payorder.store;

/**
 * t_order中的一条订单
 */
public class StoredOrder {
	public String tradeId;
	public String remark;
	public int queryCount;
	/** null 未通知CP，"00" 已通知成功，"01" 已通知失败 */
	public String status;
}
