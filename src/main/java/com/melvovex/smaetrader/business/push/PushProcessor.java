/*
 * Handles a goods-info push. It walks the body JSON down to MiTRRoot.Root.R and looks up each
 * row's code in the application's shared code map. An existing GoodsInfo is refreshed in place
 * through LoginReceiver.loadGoods, so other holders of that object see the new data. A new code
 * gets a fresh GoodsInfo, which is added to both the map and the code list only when loadGoods
 * returns true. A JSON error stops the remaining rows and is only printed.
 */
package com.melvovex.smaetrader.business.push;

import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.LoginReceiver;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息更新推送（17|17|6003）：R 中的商品行读入商品表；已有商品就地更新（保留其持仓和限价单），新商品追加
 */
public class PushProcessor {

    public static void process(String body) {
        GlobalApplication app = GlobalApplication.getInstance();
        HashMap<String, GoodsInfo> codeMap = app.getCodeMap();
        try {
            JSONArray rows = new JSONObject(body).getJSONObject("MiTRRoot").getJSONObject("Root")
                    .getJSONArray("R");
            for (int i = 0; i < rows.length(); i++) {
                // Trimmed so that padded codes in the push match the map keys.
                String code = rows.getJSONObject(i).getString("GoodsCode").trim();
                GoodsInfo g = codeMap.get(code);
                boolean added = g == null;
                if (added) {
                    g = new GoodsInfo();
                }
                // loadGoods runs for every row; its result only matters for new codes, so a
                // rejected new row is dropped while an existing entry stays in the map.
                if (LoginReceiver.loadGoods(g, rows, i, app.getSettings().getHiddenGoods(),
                        app.getExchange()) && added) {
                    codeMap.put(code, g);
                    app.getCodeList().add(code);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
