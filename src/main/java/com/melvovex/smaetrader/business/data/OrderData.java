/*
 * Carries one limit order as nine text fields, each defaulting to an empty string so an unset
 * value is empty rather than null; the accessors store and return text unchanged, with prices and
 * quantity left unparsed.
 */
package com.melvovex.smaetrader.business.data;

/**
 * 限价单：3004限价单查询或限价交易回应的一行
 */
public class OrderData {

    /**
     * qty stays text, so comparing or summing quantities needs the caller to parse it first.
     */
    private String qty = "";
    private String orderPrice = "";
    private String orderTime = "";
    private String deadline = "";
    private String tradeNo = "";
    private String slPrice = "";
    private String tpPrice = "";
    /**
     * freezeMargin has a setter but no getter, so it is written here and never read through this
     * class.
     */
    private String freezeMargin = "";
    private String buyOrSell = "";

    public String getQty() { return qty; }
    public void setQty(String qty) { this.qty = qty; }
    public String getOrderPrice() { return orderPrice; }
    public void setOrderPrice(String orderPrice) { this.orderPrice = orderPrice; }
    public String getOrderTime() { return orderTime; }
    public void setOrderTime(String orderTime) { this.orderTime = orderTime; }
    public String getDeadline() { return deadline; }
    public void setDeadline(String deadline) { this.deadline = deadline; }
    public String getTradeNo() { return tradeNo; }
    public void setTradeNo(String tradeNo) { this.tradeNo = tradeNo; }
    public String getSlPrice() { return slPrice; }
    public void setSlPrice(String slPrice) { this.slPrice = slPrice; }
    public String getTpPrice() { return tpPrice; }
    public void setTpPrice(String tpPrice) { this.tpPrice = tpPrice; }
    public void setFreezeMargin(String freezeMargin) { this.freezeMargin = freezeMargin; }
    public String getBuyOrSell() { return buyOrSell; }
    public void setBuyOrSell(String buyOrSell) { this.buyOrSell = buyOrSell; }
}
