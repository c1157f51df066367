/*
 * Models one tradable product: its trading parameters, its current quote and the positions, limit
 * orders and closing records kept under it. setPrice stores the last price both as a number and as
 * text, while setAsk and setBid take a last price argument to fall back on when there is no quote.
 * Every price is rounded by a price multiple such as getMultiPrice and formatted to the decimal
 * places that priceUnit implies, so priceUnit has to be set before prices arrive.
 */
package com.melvovex.smaetrader.business.data;

import com.melvovex.smaetrader.business.global.TradeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息：3006商品查询的一行，行情推送更新其价格，持仓、限价单、平仓记录挂在商品下
 */
public class GoodsInfo {

    private String name = "";
    private String code = "";
    // 是否在行情列表中显示
    private boolean selected = true;
    // 行情代码：交易所代码 + 商品代码
    private String oid = "";
    /**
     * These seven values are only stored; no getter in this class reads them back.
     */
    private String exchId;
    private String feeCode;
    private String bailCode;
    private String marketValve;
    private String hqCode;
    private String isTrade;
    private int openCloseStatus;
    // 报价类型：1 时买卖价由最新价加点差得出
    private int quoteType;
    // 报价方式
    private int priceMode;
    /**
     * open and preClose stay text while high and low are doubles defaulting to 0, so an unset high
     * or low cannot be told apart from a real zero.
     */
    private String open = "";
    private double high;
    private double low;
    // 报价系数
    private double quoteRate = 1.0;
    // 价格浮动
    private double resistanceRange;
    // 最小价格单位
    private double priceUnit = 0.01;
    private String preClose = "";
    private String lastTime = "";
    // 限价点差、止损点差、止盈点差、卖价点差、买价点差（点数）
    private int limitRange;
    private int stopLossRange;
    private int takeProfitRange;
    private int askSpread;
    private int bidSpread;
    // 合约单位
    private int goodsUnit;
    /**
     * Trade quantities are kept as text; the step starts at "1" while the limits start empty.
     */
    private String incTradeQty = "1";
    private String maxTradeQty = "";
    private String minTradeQty = "";
    /**
     * The numeric last price; latestPrice holds the same value formatted, and setPrice is the only
     * method that changes the two, always together.
     */
    private double lastPrice;
    private String latestPrice = "";
    private String askPrice = "";
    private String bidPrice = "";

    /**
     * The lists are created once and never replaced; their getters hand out the live lists, so
     * callers add and clear entries in place.
     */
    private final ArrayList<PositionItem> positions = new ArrayList<PositionItem>();
    private final ArrayList<OrderData> orders = new ArrayList<OrderData>();
    private final ArrayList<CloseTradeRecord> closeTrades = new ArrayList<CloseTradeRecord>();
    // 分页查询的缓存
    private final ArrayList<Object> pageCache = new ArrayList<Object>();

    /**
     * 最新价：price 乘报价系数，加 spread 个最小单位，按 multiPrice 取整
     */
    public void setPrice(double price, double rate, int spread, int multiPrice) {
        // Example with priceUnit 0.01: price 3.5, rate 1, spread 2 and multiPrice 100 give 3.5 +
        // 0.02 = 3.52, rounded as 352 / 100 = 3.52.
        lastPrice = round(price * rate + spread * priceUnit, multiPrice);
        latestPrice = format(lastPrice);
    }

    /**
     * 卖价；价格为0（无报价）或报价类型为1时以最新价加卖价点差计
     */
    public void setAsk(double price, double lastPrice, double rate, int priceMode, int quoteType,
            int multiPrice, int spread) {
        // Passes the spread unchanged, so the fallback price lies above the given last price.
        askPrice = format(quote(price, lastPrice, rate, quoteType, multiPrice, spread));
    }

    /**
     * 买价；价格为0（无报价）或报价类型为1时以最新价减买价点差计
     */
    public void setBid(double price, double lastPrice, double rate, int priceMode, int quoteType,
            int multiPrice, int spread) {
        // Negating the spread puts the fallback below the last price: last 3.52, spread 3,
        // priceUnit 0.01 and multiPrice 100 give 3.49.
        bidPrice = format(quote(price, lastPrice, rate, quoteType, multiPrice, -spread));
    }

    private double quote(double price, double last, double rate, int quoteType, int multiPrice,
            int spread) {
        // A zero or negative price counts as no quote, and quote type 1 always takes the fallback,
        // even when a real price is given.
        if (quoteType == 1 || price <= 0) {
            return round(last + spread * priceUnit, multiPrice);
        }
        // With a real quote the spread is ignored; only the quote rate and rounding apply.
        return round(price * rate, multiPrice);
    }

    private static double round(double value, int multiPrice) {
        // Rounds to the nearest 1/multiPrice, with halves going up through Math.round: 3.456 with
        // 100 becomes 345.6, then 346, then 3.46. A multiPrice of 0 or less returns the value
        // unrounded.
        return multiPrice > 0 ? Math.round(value * multiPrice) / (double) multiPrice : value;
    }

    private String format(double value) {
        return TradeUtils.getNumberFormat(getDecimalPlaces()).format(value);
    }

    /**
     * 价格小数位数，由最小价格单位得出（0.01 → 2）
     */
    public int getDecimalPlaces() {
        // String.valueOf keeps the short decimal text, whereas new BigDecimal(0.01) built from the
        // double would carry a long binary expansion. stripTrailingZeros makes 0.5 scale 1 and
        // 10.0 scale -1, which max then clamps to 0.
        return Math.max(0, new BigDecimal(String.valueOf(priceUnit)).stripTrailingZeros().scale());
    }

    /**
     * 价格倍数：10 的小数位数次方，价格乘以它得到点数
     */
    public int getMultiPrice() {
        // Two decimal places give 10^2 = 100, so a price of 3.52 is 352 points.
        return (int) Math.pow(10, getDecimalPlaces());
    }

    /**
     * 买卖价之间的点差（点数）
     */
    public int getSpread() {
        // Example: askSpread 3 and bidSpread 2 give a spread of 5 points.
        return askSpread + bidSpread;
    }

    /**
     * 昨日行情请求项
     */
    public JSONObject getQuoteRequestItem() {
        JSONObject item = new JSONObject();
        // If put fails, the stack trace is printed and the object is still returned, without the
        // code.
        try {
            item.put("GoodsCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public void setQuoteCode(String goodsCode, String exchangeCode) {
        // The exchange code comes first: exchange "01" and goods "AG" give "01AG"; either argument
        // being null becomes the text "null".
        oid = exchangeCode + goodsCode;
    }

    public String getOid() { return oid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public void setExchId(String exchId) { this.exchId = exchId; }
    public void setFCode(String feeCode) { this.feeCode = feeCode; }
    public void setBCode(String bailCode) { this.bailCode = bailCode; }
    public void setMarketValve(String marketValve) { this.marketValve = marketValve; }
    public void setHqCode(String hqCode) { this.hqCode = hqCode; }
    public void setIsTrade(String isTrade) { this.isTrade = isTrade; }
    public void setOpenCloseStatus(int openCloseStatus) { this.openCloseStatus = openCloseStatus; }
    public int getQuoteType() { return quoteType; }
    public void setQuoteType(int quoteType) { this.quoteType = quoteType; }
    public int getPriceMode() { return priceMode; }
    public void setPriceMode(int priceMode) { this.priceMode = priceMode; }
    public void setOpen(String open) { this.open = open; }
    public void setHigh(double high) { this.high = high; }
    public void setLow(double low) { this.low = low; }
    public double getQuoteRate() { return quoteRate; }
    public void setQuoteRate(double quoteRate) { this.quoteRate = quoteRate; }
    public double getResistanceRange() { return resistanceRange; }
    public void setResistanceRange(double resistanceRange) { this.resistanceRange = resistanceRange; }
    public double getPriceUnit() { return priceUnit; }
    public void setPriceUnit(double priceUnit) { this.priceUnit = priceUnit; }
    public void setPreClose(String preClose) { this.preClose = preClose; }
    public void setLastTime(String lastTime) { this.lastTime = lastTime; }
    public int getLimitRange() { return limitRange; }
    public void setLimitRange(int limitRange) { this.limitRange = limitRange; }
    public int getStopLossRange() { return stopLossRange; }
    public void setStopLossRange(int stopLossRange) { this.stopLossRange = stopLossRange; }
    public int getTakeProfitRange() { return takeProfitRange; }
    public void setTakeProfitRange(int takeProfitRange) { this.takeProfitRange = takeProfitRange; }
    public int getAskSpread() { return askSpread; }
    public void setAskSpread(int askSpread) { this.askSpread = askSpread; }
    public int getBidSpread() { return bidSpread; }
    public void setBidSpread(int bidSpread) { this.bidSpread = bidSpread; }
    public int getGoodsUnit() { return goodsUnit; }
    public void setGoodsUnit(int goodsUnit) { this.goodsUnit = goodsUnit; }
    public void setIncTradeQty(String incTradeQty) { this.incTradeQty = incTradeQty; }
    public void setMaxTradeQty(String maxTradeQty) { this.maxTradeQty = maxTradeQty; }
    public String getMinTradeQty() { return minTradeQty; }
    public void setMinTradeQty(String minTradeQty) { this.minTradeQty = minTradeQty; }
    public double getLastPrice() { return lastPrice; }
    public String getLatestPrice() { return latestPrice; }
    public String getAskPrice() { return askPrice; }
    public String getBidPrice() { return bidPrice; }
    public ArrayList<PositionItem> getPositions() { return positions; }
    public ArrayList<OrderData> getOrders() { return orders; }
    public ArrayList<CloseTradeRecord> getCloseTrades() { return closeTrades; }
    public ArrayList<Object> getPageCache() { return pageCache; }
}
