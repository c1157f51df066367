package com.melvovex.smaetrader.mobile_core.ctrl.charts.entity;

/**
 * One MACD stick: a positive rise or a zero-or-negative fall, and the date it belongs to.
 */
public class StickPoint {
    private double rise;
    private double fall;
    private int date;

    /**
     * Values are kept as given; the sign of rise or fall is not checked.
     */
    public StickPoint(double rise, double fall, int date) {
        this.rise = rise;
        this.fall = fall;
        this.date = date;
    }

    public double getRise() {
        return rise;
    }

    public void setRise(double rise) {
        this.rise = rise;
    }

    public double getFall() {
        return fall;
    }

    public void setFall(double fall) {
        this.fall = fall;
    }
}
