/*
 * Static, stateless formulas for trading screens: floating profit, risk rate, allowed price bounds
 * for closing, limit, stop-loss and take-profit orders, and single steps of the MACD recurrences.
 * Each bound moves a base price by a count of points times the point size. The MACD methods take
 * the previous value from the caller, so a series is built by calling them bar after bar.
 */
package com.melvovex.smaetrader.mobile_core.utils;

/**
 * 交易指标计算。价格距离以点数计，一点为最小价格单位（unit/tickSize）；各种报价方式(priceMode)
 * 都按点数计算。方向 "b" 为买，其余为卖。
 */
public class IndicatorUtil {

    /**
     * 浮动盈亏 = 价差点数 / 价格倍数 × 手数 × 合约单位 × 每点浮动。
     * 买按 (现价 - 持仓价)，卖按 (持仓价 - 现价)；multiPrice 为价格乘以它得到点数的倍数，
     * perDotFloat 为每点盈亏的换算系数（以账户货币报价的商品为1）。
     */
    public static double calcProfit(double price, double holdPrice, double volume, String direction,
            double unit, double perDotFloat, double multiPrice) {
        // Any direction other than "b" (case ignored) is a sell; direction must not be null.
        double diff = direction.equalsIgnoreCase("b") ? price - holdPrice : holdPrice - price;
        // Rounding to whole points drops binary noise: a buy at 1.2050 against 1.2000 with
        // multiPrice 10000 gives 50 points, and with volume 2, unit 100000 and perDotFloat 1 the
        // result is 1000.
        double points = Math.round(diff * multiPrice);
        return points / multiPrice * volume * unit * perDotFloat;
    }

    /**
     * 风险率 = (基数 + credit - fee) / 市值；riskType 为2时基数为可用资金加锁定保证金，否则为净值。
     * 市值为0时为0。
     */
    public static double calcRiskRate(int riskType, double worth, double balance, double lock,
            double marketValue, double credit, double fee) {
        // Guards the division, so a zero or negative market value gives 0. For example, riskType
        // 2, balance 800, lock 200, credit 0, fee 50 and marketValue 5000 give 950/5000 = 0.19.
        if (marketValue <= 0) {
            return 0;
        }
        double base = riskType == 2 ? balance + lock : worth;
        return (base + credit - fee) / marketValue;
    }

    /** 平仓止损价界限：买平仓(direction "b")从卖价向上，卖平仓从买价向下，相距 points + spread 点 */
    public static double calcStopLossLimit(String direction, double tickSize, double sellPrice,
            double buyPrice, double points, double spread) {
        // With tickSize 0.01, sellPrice 100.00, points 5 and spread 2, a "b" close gives 100.07.
        return direction.equalsIgnoreCase("b") ? sellPrice + (points + spread) * tickSize
                : buyPrice - (points + spread) * tickSize;
    }

    /** 平仓止盈价界限：买平仓从卖价向下，卖平仓从买价向上，相距 points + spread 点 */
    public static double calcTakeProfitLimit(String direction, double tickSize, double sellPrice,
            double buyPrice, double points, double spread) {
        return direction.equalsIgnoreCase("b") ? sellPrice - (points + spread) * tickSize
                : buyPrice + (points + spread) * tickSize;
    }

    /** 限价上界：价格加限价点差 */
    public static double limitUpperPrice(int priceMode, double price, double range, double unit) {
        return price + range * unit;
    }

    /** 限价下界：价格减限价点差 */
    public static double limitLowerPrice(int priceMode, double price, double range, double unit) {
        return price - range * unit;
    }

    /** 限价离卖价最远的下界 */
    public static double resistanceLowerPrice(int priceMode, double price, double range, double unit) {
        return price - range * unit;
    }

    /** 限价离卖价最远的上界 */
    public static double resistanceUpperPrice(int priceMode, double price, double range, double unit) {
        return price + range * unit;
    }

    /** 买入止损价上界：限价减止损点差及两边的买卖点差 */
    public static double buyStopLossPrice(int priceMode, double price, double range, double bidSpread,
            double askSpread, double unit) {
        // Price 1.2000, range 20, spreads of 2 and 3 and unit 0.0001 give 1.1975.
        return price - (range + bidSpread + askSpread) * unit;
    }

    /** 卖出止损价下界：限价加止损点差及两边的买卖点差 */
    public static double sellStopLossPrice(int priceMode, double price, double range, double bidSpread,
            double askSpread, double unit) {
        return price + (range + bidSpread + askSpread) * unit;
    }

    /** 买入止盈价下界：限价加止盈点差 */
    public static double buyTakeProfitPrice(int priceMode, double price, double range, double unit) {
        return price + range * unit;
    }

    /** 卖出止盈价上界：限价减止盈点差 */
    public static double sellTakeProfitPrice(int priceMode, double price, double range, double unit) {
        return price - range * unit;
    }

    // MACD：EMA12、EMA26、DIF、DEA(9日)、柱(2×(DIF-DEA))
    /** EMA12 的一步：前值与收盘价 */
    public static double ema12(double prevEma12, double close) {
        // Uses the smoothing factor 2/13 of a 12-period EMA: a previous value of 10 and a close of
        // 13 give 136/13, about 10.46.
        return (prevEma12 * 11 + close * 2) / 13;
    }

    /** EMA26 的一步：前值与收盘价 */
    public static double ema26(double prevEma26, double close) {
        return (prevEma26 * 25 + close * 2) / 27;
    }

    public static double diff(double ema12, double ema26) {
        return ema12 - ema26;
    }

    /** DEA 的一步：前值与 DIF 的9日指数平均 */
    public static double ema(double prevDea, double dif) {
        // Uses the factor 2/10, which makes this the 9-period EMA of DIF.
        return (prevDea * 8 + dif * 2) / 10;
    }

    public static double hist(double dif, double dea) {
        return (dif - dea) * 2;
    }
}
