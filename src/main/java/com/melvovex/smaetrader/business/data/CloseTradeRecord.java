/*
 * Collects the nine text fields of one closed trade through setters only; every field starts as an
 * empty string, so a value never set stays empty rather than null.
 */
package com.melvovex.smaetrader.business.data;

/**
 * 平仓记录：交易回应或成交推送 R3 的一行
 */
public class CloseTradeRecord {

    private String openTradeNo = "";
    private String closeTradeNo = "";
    private String closeDate = "";
    private String qty = "";
    private String tradePl = "";
    private String charge = "";
    private String holderPrice = "";
    private String closePrice = "";
    private String buyOrSell = "";

    /**
     * Each setter stores its argument as given, with no conversion of numbers such as qty, tradePl
     * or charge; passing null replaces the empty default.
     */
    public void setOpenTradeNo(String openTradeNo) { this.openTradeNo = openTradeNo; }
    public void setCloseTradeNo(String closeTradeNo) { this.closeTradeNo = closeTradeNo; }
    public void setCloseDate(String closeDate) { this.closeDate = closeDate; }
    public void setQty(String qty) { this.qty = qty; }
    public void setTradePl(String tradePl) { this.tradePl = tradePl; }
    public void setCharge(String charge) { this.charge = charge; }
    public void setHolderPrice(String holderPrice) { this.holderPrice = holderPrice; }
    public void setClosePrice(String closePrice) { this.closePrice = closePrice; }
    public void setBuyOrSell(String buyOrSell) { this.buyOrSell = buyOrSell; }
}
