/*
 * Builds the quote list from the global goods table, keeping only selected goods in code-list
 * order. A parallel codes list maps each list position back to its goods code. Pushed prices
 * replace the matching row's PriceInfo, and the row is redrawn only while it is on screen. A tap
 * opens the market-open page and a long press shows the chart. The list is rebuilt in onPrepare
 * and when the goods-info broadcast arrives.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.PriceInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mmi.SubActivity;
import com.melvovex.smaetrader.mmi.adapter.PositionDetailAdapter;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情：列出显示中的商品及其卖出价（买价）、买入价（卖价），推送的价格按涨跌着色。
 * 点击商品进入市价建仓，长按显示该商品的图表。
 */
public class MarketFragment extends BaseHqtsFragment {
    private ListView listView;
    private PositionDetailAdapter adapter;
    // 各行的商品代码，与 adapter.data 同序
    private ArrayList<String> codes = new ArrayList<String>();

    /**
     * 每点浮动的换算系数：取 oid 对应商品的报价系数（以账户货币报价的商品为1），两个方向相同
     */
    public static double getPerDotFloat(String oid, String direction) {
        // Scans every goods entry by oid and ignores direction; when no entry matches, the loop
        // ends and 1.0 is returned.
        for (GoodsInfo goods : GlobalApplication.getInstance().getCodeMap().values()) {
            if (goods.getOid().equals(oid)) {
                return goods.getQuoteRate();
            }
        }
        return 1.0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_market, container, false);
        listView = (ListView) v.findViewById(R.id.market_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Page type 5 is the market-open page, which reads GOODSCODE to pick its goods.
                bundle.putInt("FRAGMENTTYPE", 5);
                bundle.putString("GOODSCODE", codes.get(position));
                SubActivity.start(getActivity(), bundle);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).showChartForGoods(
                        GlobalApplication.getInstance().getMarketCode(), codes.get(position));
                // Returning true consumes the long press, so the same press does not also fire the
                // item click.
                return true;
            }
        });
        loadGoods();
        return v;
    }

    /**
     * 按商品代码表的顺序列出显示中的商品
     */
    private void loadGoods() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        // A newly built list has no earlier price to compare with, so every price starts white.
        int color = getResources().getColor(R.color.white);
        // codes is rebuilt in step with rows, so index i in codes is always row i of the adapter.
        codes.clear();
        for (String code : GlobalApplication.getInstance().getCodeList()) {
            GoodsInfo goods = map.get(code);
            // Every code in the code list is expected in the map; only goods marked selected get a
            // row.
            if (goods.isSelected()) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                row.put("N", goods.getName());
                row.put("B", new PriceInfo(goods.getBidPrice(), color));
                row.put("A", new PriceInfo(goods.getAskPrice(), color));
                rows.add(row);
                codes.add(code);
            }
        }
        // PositionDetailAdapter 按 PriceInfo 显示价格及其颜色
        adapter = new PositionDetailAdapter(getActivity(), rows, R.layout.market_items,
                new String[] { "N", "B", "A" },
                new int[] { R.id.market_name, R.id.market_bid, R.id.market_ask });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPricesPushed(String[] pushed) {
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        // getChildAt counts only the rows on screen, so row 12 with first visible row 10 is child
        // 2; off-screen rows give null and only their stored data changes.
        int first = listView.getFirstVisiblePosition();
        for (String code : pushed) {
            int index = codes.indexOf(code);
            // Pushes for goods that are not listed are skipped.
            if (index < 0) {
                continue;
            }
            GoodsInfo goods = map.get(code);
            HashMap<String, Object> row = adapter.data.get(index);
            // The old PriceInfo in the row supplies the price last shown, which sets the colour.
            row.put("B", newPrice((PriceInfo) row.get("B"), goods.getBidPrice()));
            row.put("A", newPrice((PriceInfo) row.get("A"), goods.getAskPrice()));
            View view = listView.getChildAt(index - first);
            if (view != null) {
                // The row's on-screen view is handed to the adapter before updateItem redraws that
                // row.
                adapter.setConvertView(view);
                adapter.updateItem(index);
            }
        }
    }

    /**
     * 比上次显示的价格高用涨色，低用跌色，不变用白色
     */
    private PriceInfo newPrice(PriceInfo old, String price) {
        // E.g. last 6.50 and now 6.52 gives the up colour, 6.48 the down colour, and 6.50 stays
        // white.
        double last = NumberUtils.toDouble(old.getPrice());
        double now = NumberUtils.toDouble(price);
        int color = getResources().getColor(R.color.white);
        if (now > last) {
            color = GlobalApplication.getInstance().getUpColor();
        } else if (now < last) {
            color = GlobalApplication.getInstance().getDownColor();
        }
        return new PriceInfo(price, color);
    }

    @Override
    public boolean onReceive(Context context, Intent intent) {
        // 商品信息在主界面打开之后才到
        if (intent.getAction().equals("com.melvovex.smaetrader.GoodsBack")) {
            // The list is rebuilt and true marks the broadcast as handled; every other action goes
            // to the base class.
            loadGoods();
            return true;
        }
        return super.onReceive(context, intent);
    }

    @Override
    public void onPrepare() {
        // Rebuilding here picks up any change to which goods are selected.
        loadGoods();
    }
}
