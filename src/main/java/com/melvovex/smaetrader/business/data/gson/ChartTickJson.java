/*
 * Holds one tick, a time and a price, filled by deserialization only, since there are no setters.
 */
package com.melvovex.smaetrader.business.data.gson;

import java.util.Date;

/**
 * GetHistoryTikPrice 回应的一项
 */
public class ChartTickJson {

    private Date atTime;
    private double price;

    public Date getAtTime() {
        return atTime;
    }

    public double getPrice() {
        return price;
    }
}
