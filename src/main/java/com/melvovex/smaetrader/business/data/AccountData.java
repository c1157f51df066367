/*
 * Carries the five margin and market-value figures of a funds account as strings. Each starts at
 * "0", so it reads as zero until a response fills it, and the plain accessors below pass values
 * through with no parsing or checking.
 */
package com.melvovex.smaetrader.business.data;

/**
 * 资金账户：3001资金查询或交易回应的五个值
 */
public class AccountData {

    // 占用保证金
    private String engrossMargin = "0";
    // 冻结保证金
    private String freezeMargin = "0";
    // 锁定保证金
    private String lockMargin = "0";
    // 可用保证金
    private String remainMargin = "0";
    // 市值
    private String marketValue = "0";

    /**
     * Getters return the text exactly as it was set, so any arithmetic needs the caller to parse
     * it and cope with non-numeric input.
     */
    public String getEngrossMargin() { return engrossMargin; }
    public void setEngrossMargin(String engrossMargin) { this.engrossMargin = engrossMargin; }
    public String getFreezeMargin() { return freezeMargin; }
    public void setFreezeMargin(String freezeMargin) { this.freezeMargin = freezeMargin; }
    public String getLockMargin() { return lockMargin; }
    public void setLockMargin(String lockMargin) { this.lockMargin = lockMargin; }
    public String getRemainMargin() { return remainMargin; }
    public void setRemainMargin(String remainMargin) { this.remainMargin = remainMargin; }
    public String getMarketValue() { return marketValue; }
    public void setMarketValue(String marketValue) { this.marketValue = marketValue; }
}
