/*
 * Holds one open position: prices as doubles defaulting to 0, identifiers and volume as text, with
 * plain accessors and no checks on direction or price values.
 */
package com.melvovex.smaetrader.business.data;

/**
 * 持仓单：3003持仓查询的一行
 */
public class PositionItem {

    // 方向 "b" 买 / "s" 卖
    private String direction = "";
    /**
     * holdPrice and openPrice are separate values, with no link kept between them here; both read
     * 0 until set.
     */
    private double holdPrice;
    private double openPrice;
    /**
     * Volume starts at "0" rather than empty, so parsing an untouched item gives zero instead of
     * failing on empty text.
     */
    private String volume = "0";
    private String tradeNo = "";
    private String openDate = "";
    private String slOrderNo = "";
    private String tpOrderNo = "";
    /**
     * A stop-loss or take-profit price of 0 is the default, so 0 cannot be told apart from a value
     * never set.
     */
    private double slPrice;
    private double tpPrice;
    private String deadline = "";

    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public double getHoldPrice() { return holdPrice; }
    public void setHoldPrice(double holdPrice) { this.holdPrice = holdPrice; }
    public double getOpenPrice() { return openPrice; }
    public void setOpenPrice(double openPrice) { this.openPrice = openPrice; }
    public String getVolume() { return volume; }
    public void setVolume(String volume) { this.volume = volume; }
    public String getTradeNo() { return tradeNo; }
    public void setTradeNo(String tradeNo) { this.tradeNo = tradeNo; }
    /**
     * openDate can be set but has no getter in this class.
     */
    public void setOpenDate(String openDate) { this.openDate = openDate; }
    public String getSlOrderNo() { return slOrderNo; }
    public void setSlOrderNo(String slOrderNo) { this.slOrderNo = slOrderNo; }
    public String getTpOrderNo() { return tpOrderNo; }
    public void setTpOrderNo(String tpOrderNo) { this.tpOrderNo = tpOrderNo; }
    public double getSlPrice() { return slPrice; }
    public void setSlPrice(double slPrice) { this.slPrice = slPrice; }
    public double getTpPrice() { return tpPrice; }
    public void setTpPrice(double tpPrice) { this.tpPrice = tpPrice; }
    public String getDeadline() { return deadline; }
    public void setDeadline(String deadline) { this.deadline = deadline; }
}
