/*
 * Serializable holder for an operator-billed order: trade id, order id, product name, amount,
 * operator and bill code, with plain getters and setters. Fields are protected so subclasses can
 * read them directly.
 */
package cn.uc.paysdk.core.transaction.operator;

import java.io.Serializable;

public class OperatorBaseData implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 3702732387084245490L;

    protected String tradeId;
    protected String orderId;
    protected String prdName;
    /**
     * The amount is a string; nothing here parses or checks it.
     */
    protected String orderAmt;
    protected String oper;
    protected String billCode;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrdName() {
        return prdName;
    }

    public void setPrdName(String prdName) {
        this.prdName = prdName;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

}
