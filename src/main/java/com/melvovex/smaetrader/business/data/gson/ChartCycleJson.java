/*
 * Holds one chart cycle bar, a start time with open, high, low and close values, filled by Gson
 * from the field names or set directly through the setters.
 */
package com.melvovex.smaetrader.business.data.gson;

import java.util.Date;

/**
 * GetHistoryCycle 回应的一项（老账户由 GetHisQuote 的字段填入）
 */
public class ChartCycleJson {

    /**
     * A missing start time stays null and missing prices stay 0, so a partly filled bar reads as
     * zero prices.
     */
    private Date startTime;
    private double opened;
    private double highest;
    private double lowest;
    private double closed;

    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public double getOpened() { return opened; }
    public void setOpened(double opened) { this.opened = opened; }
    public double getHighest() { return highest; }
    public void setHighest(double highest) { this.highest = highest; }
    public double getLowest() { return lowest; }
    public void setLowest(double lowest) { this.lowest = lowest; }
    public double getClosed() { return closed; }
    public void setClosed(double closed) { this.closed = closed; }
}
