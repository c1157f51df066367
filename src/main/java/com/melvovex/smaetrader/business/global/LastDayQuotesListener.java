/*
 * Volley success callback for the previous-day quotes. For each row whose GoodsCode is a key of
 * the shared code map, it stores that row's Close text as the goods item's previous close. It then
 * sends one price-refresh broadcast carrying every matched code.
 */
package com.melvovex.smaetrader.business.global;

import android.content.Context;

import com.android.volley.Response;
import com.melvovex.smaetrader.business.data.GoodsInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 昨日行情回应 [{GoodsCode, Open, High, Low, Close}]：昨日收盘价记为各商品的昨收，再广播价格刷新
 */
class LastDayQuotesListener implements Response.Listener<JSONArray> {
    final LoginReceiver receiver;
    final HashMap<String, GoodsInfo> codeMap;
    final Context context;

    LastDayQuotesListener(LoginReceiver receiver, HashMap<String, GoodsInfo> codeMap, Context context) {
        this.receiver = receiver;
        this.codeMap = codeMap;
        this.context = context;
    }

    @Override
    public void onResponse(JSONArray response) {
        ArrayList<String> codes = new ArrayList<String>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject row = response.optJSONObject(i);
            // Elements that are not JSON objects, and codes missing from the map, are skipped so
            // that one bad row does not stop the others.
            GoodsInfo goods = row == null ? null : codeMap.get(row.optString("GoodsCode"));
            if (goods != null) {
                goods.setPreClose(row.optString("Close"));
                codes.add(goods.getCode());
            }
        }
        // Nothing is broadcast when no row matched, for example on an empty array.
        if (!codes.isEmpty()) {
            receiver.broadcastPushPrice(context, codes.toArray(new String[codes.size()]));
        }
    }
}
