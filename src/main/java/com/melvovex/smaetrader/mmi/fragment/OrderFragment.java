/*
 * Lists the pending limit orders of every goods. Showing the page calls onRefresh, which asks
 * MuchService to query the orders. onPrepare builds the rows from the orders already stored on
 * each goods entry.
 */
package com.melvovex.smaetrader.mmi.fragment;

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
import com.melvovex.smaetrader.business.data.OrderData;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mmi.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 限价单（挂单）：所有商品的限价单，从持仓页的挂单按钮进入，可返回行情页。显示时查询（3004），回应后 PushRefresh 调 onPrepare 重画。
 */
public class OrderFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) v.findViewById(R.id.list_title)).setText(R.string.order_title);
        listView = (ListView) v.findViewById(R.id.list_view);
        View back = v.findViewById(R.id.list_back);
        // The back button of the shared list layout is made visible here and leads to the market
        // page.
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showMarketFragment();
            }
        });
        return v;
    }

    @Override
    public void onPrepare() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        // Rows follow code-list order, so orders come grouped by goods; every listed code is
        // expected in the map.
        for (String code : GlobalApplication.getInstance().getCodeList()) {
            GoodsInfo goods = map.get(code);
            for (OrderData order : goods.getOrders()) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                // The title line is the goods name, the direction text, the quantity with 手, then
                // 限价 and the order price.
                row.put("T", String.format("%s %s %s手 限价%s", goods.getName(),
                        TradeUtils.getDirectionText(order.getBuyOrSell()), order.getQty(), order.getOrderPrice()));
                // The second line holds the formatted trade number and order time, then stop-loss,
                // take-profit and deadline.
                row.put("X", String.format("单号 %s  %s\n止损 %s  止盈 %s  有效期 %s",
                        TradeUtils.formatTradeNo(order.getTradeNo()), order.getOrderTime(),
                        order.getSlPrice(), order.getTpPrice(), order.getDeadline()));
                rows.add(row);
            }
        }
        // A new adapter is set on every call, so goods with no orders add nothing and no orders at
        // all gives an empty list.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.list_items,
                new String[] { "T", "X" }, new int[] { R.id.item_title, R.id.item_text }));
    }

    @Override
    public void onRefresh() {
        Intent intent = new Intent();
        intent.setAction("com.melvovex.smaetrader.QueryLimited");
        intent.setClass(getActivity(), MuchService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A new query is sent only when the page becomes visible; hiding it sends nothing.
        if (!hidden) {
            onRefresh();
        }
    }
}
