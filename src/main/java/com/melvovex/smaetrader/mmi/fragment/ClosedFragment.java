/*
 * Closed-trades list page. onPrepare asks MuchService for a query with the action QueryClosed, and
 * onBroadcast reacts only to broadcasts with the pccx action. It decodes the package body as UTF-8
 * JSON, builds a title and a detail text for each record, and replaces the list adapter. listView
 * is set in onCreateView, so a broadcast must not arrive before the view exists.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平仓记录：显示时查询（3005），列出回应中的平仓单
 */
public class ClosedFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) v.findViewById(R.id.list_title)).setText(R.string.closed_title);
        listView = (ListView) v.findViewById(R.id.list_view);
        return v;
    }

    @Override
    public void onPrepare() {
        // Explicit intent, so only MuchService receives the QueryClosed action.
        Intent intent = new Intent();
        intent.setAction("com.melvovex.smaetrader.QueryClosed");
        intent.setClass(getActivity(), MuchService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        // Other actions arriving through the same receiver are ignored.
        if (!intent.getAction().equals("com.melvovex.smaetrader.pccx")) {
            return;
        }
        PackageObj packageObj = intent.getParcelableExtra("BUNDLE_PACKAGE");
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        try {
            JSONObject root = new JSONObject(new String(packageObj.getBody(), "UTF-8"))
                    .getJSONObject("MiTRRoot").getJSONObject("Root");
            // 没有记录时 R 为空串
            JSONArray records = root.getString("R").length() > 0 ? root.getJSONArray("R") : new JSONArray();
            HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                String code = record.getString("GoodsCode");
                // A code missing from the map shows the raw code in place of the name.
                GoodsInfo goods = map.get(code);
                HashMap<String, Object> row = new HashMap<String, Object>();
                // For example, code "AG" not in the map, BuyOrSell "b", Qty "2" and TradePL
                // "15.00" give "AG 买入 2手  盈亏 15.00".
                row.put("T", String.format("%s %s %s手  盈亏 %s", goods == null ? code : goods.getName(),
                        TradeUtils.getDirectionText(record.getString("BuyOrSell")), record.getString("Qty"),
                        record.getString("TradePL")));
                // Detail text: the spaced trade number and close date, then on a new line the
                // holding price, close price and charge.
                row.put("X", String.format("平仓单号 %s  %s\n持仓价 %s  平仓价 %s  手续费 %s",
                        TradeUtils.formatTradeNo(record.getString("CloseTradeNo")), record.getString("CloseDate"),
                        record.getString("HolderPrice"), record.getString("ClosePrice"), record.getString("Charge")));
                rows.add(row);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the list shows the rows built before the failure, or
        // an empty list.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.list_items,
                new String[] { "T", "X" }, new int[] { R.id.item_title, R.id.item_text }));
    }
}
