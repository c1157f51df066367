/*
 * Singleton parser for quote pushes. Each array element is matched by its trimmed GoodsCode
 * against the shared code map. Its price, ask, bid, high, low and time are then written into that
 * GoodsInfo. The code is returned when the latest, ask and bid values differ from before. Unknown
 * codes are skipped, and a JSON error ends parsing but still returns the codes gathered so far.
 */
package com.melvovex.smaetrader.business.push;

import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情推送（21|0|0）解析：[{GoodsCode, Price, Bid, Ask, High, Low, LastTime}] 写入商品表
 */
public class QuoteParser {

    private static final QuoteParser instance = new QuoteParser();

    public static QuoteParser getInstance() {
        return instance;
    }

    /**
     * 更新推送中的商品价格，返回价格有变化的商品代码
     */
    public String[] parse(String body) {
        HashMap<String, GoodsInfo> codeMap = GlobalApplication.getInstance().getCodeMap();
        ArrayList<String> codes = new ArrayList<String>();
        try {
            JSONArray quotes = new JSONArray(body);
            for (int i = 0; i < quotes.length(); i++) {
                JSONObject quote = quotes.getJSONObject(i);
                GoodsInfo g = codeMap.get(quote.getString("GoodsCode").trim());
                if (g == null) {
                    continue;
                }
                // Snapshot of the latest, ask and bid values as one string, compared after the
                // update; a change to high, low or time alone does not put the code in the result.
                String old = g.getLatestPrice() + g.getAskPrice() + g.getBidPrice();
                // The rate is read once, before any setter runs, so all three setters use the same
                // rate.
                double rate = g.getQuoteRate();
                // setPrice runs first because setAsk and setBid are passed getLastPrice(), which
                // is read after setPrice has updated the goods.
                g.setPrice(quote.getDouble("Price"), rate, 0, g.getMultiPrice());
                g.setAsk(quote.getDouble("Ask"), g.getLastPrice(), rate, g.getPriceMode(),
                        g.getQuoteType(), g.getMultiPrice(), g.getAskSpread());
                g.setBid(quote.getDouble("Bid"), g.getLastPrice(), rate, g.getPriceMode(),
                        g.getQuoteType(), g.getMultiPrice(), g.getBidSpread());
                g.setHigh(quote.getDouble("High"));
                g.setLow(quote.getDouble("Low"));
                g.setLastTime(quote.getString("LastTime").trim());
                if (!old.equals(g.getLatestPrice() + g.getAskPrice() + g.getBidPrice())) {
                    codes.add(g.getCode());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return codes.toArray(new String[codes.size()]);
    }
}
