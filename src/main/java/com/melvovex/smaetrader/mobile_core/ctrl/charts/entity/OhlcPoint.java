/*
 * Plain mutable holder of one candle's four prices; each starts at 0.0 until set, and no order
 * such as low not above high is enforced.
 */
package com.melvovex.smaetrader.mobile_core.ctrl.charts.entity;

/**
 * One candle: open, high, low and close prices.
 */
public class OhlcPoint {
    private double open;
    private double high;
    private double low;
    private double close;

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }
}
