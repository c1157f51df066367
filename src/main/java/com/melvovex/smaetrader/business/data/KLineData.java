/*
 * Extends the chart library's OHLC point with a time label and five indicator values. The
 * constructor sets the four prices and the time, and reset returns every value to zero so one
 * object can be reused for another candle.
 */
package com.melvovex.smaetrader.business.data;

import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.OhlcPoint;

/**
 * K线点：开高低收、时间标签，及 MACD 计算的中间值（EMA12、EMA26）
 */
public class KLineData extends OhlcPoint {

    private String time;
    /**
     * This class does no indicator arithmetic; these fields hold whatever callers set and are 0
     * until then.
     */
    private double ema12;
    private double ema26;
    private double dif;
    private double dea;
    private double macd;

    public KLineData(double open, double high, double low, double close, String time) {
        setOpen(open);
        setHigh(high);
        setLow(low);
        setClose(close);
        this.time = time;
    }

    /**
     * 复用前清空所有值
     */
    public void reset() {
        setOpen(0);
        setHigh(0);
        setLow(0);
        setClose(0);
        // After a reset the time is an empty string, not null, even if the constructor was given
        // null.
        time = "";
        ema12 = 0;
        ema26 = 0;
        dif = 0;
        dea = 0;
        macd = 0;
    }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public double getEma12() { return ema12; }
    public void setEma12(double ema12) { this.ema12 = ema12; }
    public double getEma26() { return ema26; }
    public void setEma26(double ema26) { this.ema26 = ema26; }
    public double getDif() { return dif; }
    public void setDif(double dif) { this.dif = dif; }
    public double getDea() { return dea; }
    public void setDea(double dea) { this.dea = dea; }
    public double getMacd() { return macd; }
    public void setMacd(double macd) { this.macd = macd; }
}
