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

    public String getOpenTradeNo() { return openTradeNo; }
    public void setOpenTradeNo(String openTradeNo) { this.openTradeNo = openTradeNo; }
    public String getCloseTradeNo() { return closeTradeNo; }
    public void setCloseTradeNo(String closeTradeNo) { this.closeTradeNo = closeTradeNo; }
    public String getCloseDate() { return closeDate; }
    public void setCloseDate(String closeDate) { this.closeDate = closeDate; }
    public String getQty() { return qty; }
    public void setQty(String qty) { this.qty = qty; }
    public String getTradePl() { return tradePl; }
    public void setTradePl(String tradePl) { this.tradePl = tradePl; }
    public String getCharge() { return charge; }
    public void setCharge(String charge) { this.charge = charge; }
    public String getHolderPrice() { return holderPrice; }
    public void setHolderPrice(String holderPrice) { this.holderPrice = holderPrice; }
    public String getClosePrice() { return closePrice; }
    public void setClosePrice(String closePrice) { this.closePrice = closePrice; }
    public String getBuyOrSell() { return buyOrSell; }
    public void setBuyOrSell(String buyOrSell) { this.buyOrSell = buyOrSell; }
}
