/*
 * Builds and updates the summary list of positions. For each goods in the global code map,
 * loadSummary merges all buy positions into one row and all sell positions into another. Each row
 * shows the total volume, the volume-weighted average hold price, the current quote and the summed
 * floating profit. A parallel trades list keeps one TradeData per row at the same index, holding
 * the goods code, total volume and a fixed "b" or "s" direction. refreshPrices uses that direction
 * to recompute a row from the goods' current positions through updateSummaryRow, then redraws the
 * visible rows. openMarketClose hands the row's TradeData to SubActivity.
 */
package com.melvovex.smaetrader.mmi.position;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.PositionItem;
import com.melvovex.smaetrader.business.data.PriceInfo;
import com.melvovex.smaetrader.business.data.TradeData;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mmi.SubActivity;
import com.melvovex.smaetrader.mmi.adapter.PositionSummaryAdapter;
import com.melvovex.smaetrader.mmi.fragment.MarketFragment;
import com.melvovex.smaetrader.mobile_core.ctrl.ActionSlideExpandableListView;
import com.melvovex.smaetrader.mobile_core.utils.ArithUtils;
import com.melvovex.smaetrader.mobile_core.utils.IndicatorUtil;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 持仓汇总
 */
public class PositionSummaryView {
    private Activity activity;
    private View rootView;

    /**
     * Null until loadSummary binds rows; refreshItem checks for that before redrawing.
     */
    private PositionSummaryAdapter adapter = null;
    private ActionSlideExpandableListView summaryList;
    /**
     * Holds one TradeData per summary row, at the same index as adapter.data; it has no order
     * number, only code, name, summed volume and direction.
     */
    private ArrayList<TradeData> trades;

    public PositionSummaryView(Activity rootActivity, View rootView){
        activity = rootActivity;
        this.rootView = rootView;
        initView();
}

    /**
     * 初始化控件
     */
    private void initView() {
        this.trades = new ArrayList<>();

        summaryList = (ActionSlideExpandableListView) rootView.findViewById(R.id.summaryList);
        // Both TotalPop1 and TotalPop2 are registered as row buttons;
        // PositionSummaryActionListener acts on TotalPop1.
        summaryList.setItemActionListener(new PositionSummaryActionListener(this), R.id.TotalPop1, R.id.TotalPop2);
    }

    /**
     * 填充持仓汇总
     */
    public void loadSummary(){
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        Iterator<Map.Entry<String, GoodsInfo>> goodsIterator = map.entrySet().iterator();
        String priceStr = "";

        // With an empty code map nothing is cleared or rebound, so the previous summary stays
        // shown.
        if (!map.isEmpty()){
            trades.clear();
            int color = activity.getResources().getColor(R.color.white);

            while (goodsIterator.hasNext()){
                Map.Entry<String, GoodsInfo> entry = goodsIterator.next();
                GoodsInfo goods = entry.getValue();

                if (goods != null){
                    ArrayList<PositionItem> positions = goods.getPositions();
                    if (positions.size() >0){
                        // These totals are declared inside the per-goods branch, so each goods
                        // starts again from zero.
                        double buyPositionCost = 0.0;
                        double sellPositionCost = 0.0;
                        double buyPromotion_float = 0.0;
                        double sellPromotion_float = 0.0;
                        double buyTotalVolume = 0.0;
                        double sellTotalVolume = 0.0;

                        // The first pass sums only positions whose direction equals "b", ignoring
                        // case. The second pass takes "s". A position with any other direction is
                        // counted in neither.
                        for(int i = 0; i< positions.size(); i++) {
                            PositionItem item = positions.get(i);

                            String longOrShort = item.getDirection();
                            if (longOrShort.equalsIgnoreCase("b")) {
                                double volume = NumberUtils.toDouble(item.getVolume());
                                double holdPrice = item.getHoldPrice();
                                double perDotFloat = MarketFragment.getPerDotFloat(goods.getOid(), longOrShort);
                                double price = 0.0;

                                // Every buy item sets priceStr to the same bid. After the loop it
                                // supplies the format precision and the T2 price for the buy row.
                                priceStr = goods.getBidPrice();
                                price = NumberUtils.toDouble(priceStr);
                                // 买入
                                buyTotalVolume = ArithUtils
                                        .add(buyTotalVolume, volume);
                                // The cost is the hold price times the volume, and dividing it by
                                // the total volume gives the average. For example, 2 lots at 100
                                // and 1 lot at 103 give a cost of 303 over 3 lots, an average of
                                // 101.
                                buyPositionCost += (item.getHoldPrice() * volume);

                                double promotion_float = IndicatorUtil
                                        .calcProfit(price, holdPrice, volume, longOrShort,
                                                goods.getGoodsUnit(), perDotFloat, goods.getMultiPrice());
                                buyPromotion_float += promotion_float;
                            }
                        }

                        // A buy row is emitted only when some buy volume exists. A goods holding
                        // both sides gives two rows, buy first, and a goods holding only sells
                        // gives one.
                        if (buyTotalVolume > 0) {
                            double avgPrice = buyPositionCost / buyTotalVolume;
                            String promotion_floatStr = "";
                            if (buyPromotion_float > 0) {
                                promotion_floatStr = String.format("盈利 %s",
                                        TradeUtils.getMoneyFormat().format(buyPromotion_float));
                            } else {
                                promotion_floatStr = String.format("亏损 %s",
                                        TradeUtils.getMoneyFormat().format(buyPromotion_float));
                            }
                            String title1 = String.format("买%s手，持仓%s",
                                    String.valueOf(buyTotalVolume),
                                    TradeUtils.getPriceFormat(priceStr).format(avgPrice));

                            HashMap<String, Object> map1 = new HashMap<String, Object>();
                             PriceInfo price_float = new PriceInfo(priceStr, color);
                            map1.put("T1", goods.getCode());
                            map1.put("T2", price_float);// 现价
                            map1.put("T3", promotion_floatStr);// 浮盈
                             map1.put("T4", title1);

                            arrayList.add(map1);

                            // The summary TradeData gets a hard-coded direction matching its row.
                            // refreshPrices later uses that direction to decide which side to
                            // recompute.
                            TradeData trade = new TradeData(goods.getCode(), goods.getName());
                            trade.setVolume(String.valueOf(buyTotalVolume));
                            trade.setDirection("b");
                            trades.add(trade);
                        }

                        for(int i = 0; i< positions.size(); i++) {
                            PositionItem item = positions.get(i);

                            String longOrShort = item.getDirection();
                            if (longOrShort.equalsIgnoreCase("s")) {
                                double volume = NumberUtils.toDouble(item.getVolume());
                                double holdPrice = item.getHoldPrice();
                                double perDotFloat = MarketFragment.getPerDotFloat(goods.getOid(), longOrShort);
                                double price = 0.0;

                                // From here priceStr holds the ask, which sets the sell row's
                                // format precision and current price.
                                priceStr = goods.getAskPrice();
                                price = NumberUtils.toDouble(priceStr);
                                // 卖出
                                sellTotalVolume = ArithUtils.add(sellTotalVolume, volume);
                                sellPositionCost += (item.getHoldPrice() * volume);
                                double promotion_float = IndicatorUtil
                                        .calcProfit(price, holdPrice, volume, longOrShort,
                                                goods.getGoodsUnit(), perDotFloat, goods.getMultiPrice());
                                sellPromotion_float += promotion_float;
                            }
                        }

                        // The sell side follows the same rule as the buy side: no row unless the
                        // summed sell volume is above zero.
                        if (sellTotalVolume > 0) {
                            double avgPrice = sellPositionCost / sellTotalVolume;
                            String promotion_floatStr = "";
                            if (sellPromotion_float > 0) {
                                promotion_floatStr = String.format("盈利 %s",
                                        TradeUtils.getMoneyFormat().format(sellPromotion_float));
                            } else {
                                promotion_floatStr = String.format("亏损 %s",
                                        TradeUtils.getMoneyFormat().format(sellPromotion_float));
                            }
                            String title2 = String.format("卖%s手，持仓%s",
                                    String.valueOf(sellTotalVolume),
                                    TradeUtils.getPriceFormat(priceStr).format(avgPrice));

                            HashMap<String, Object> map2 = new HashMap<String, Object>();

                            PriceInfo price_float = new PriceInfo(priceStr, color);
                            map2.put("T1", goods.getCode());
                            map2.put("T2", price_float);// 现价
                            map2.put("T3", promotion_floatStr);// 浮盈
                             map2.put("T4", title2);
                            arrayList.add(map2);

                            TradeData trade = new TradeData(goods.getCode(), goods.getName());
                            trade.setVolume(String.valueOf(sellTotalVolume));
                            trade.setDirection("s");

                            trades.add(trade);
                        }
                    }
                }
            }

            // Only the four row keys are passed to the adapter. The rows and trades built above
            // share their order because each row is added to both lists in the same step.
            adapter = new PositionSummaryAdapter(activity, arrayList,
                    R.layout.summary_items, new String[] { "T1",
                    "T2", "T3", "T4"});
            // The two zone ids mark the always-visible part of each item and the part that expands
            // to show its buttons.
            summaryList.setAdapter(adapter, R.id.SummaryNormalZone, R.id.SummaryExpandable);
        }
    }

    /**
     * 用最新价刷新汇总持仓项目的行数据
     * @param longOrShort
     * @param oid
     * @param goodsUnit
     * @param priceStr
     * @param multiPrice
     * @param items
     * @param row
     */
    private void updateSummaryRow(String longOrShort, String oid, int goodsUnit, String priceStr,
                               int multiPrice, ArrayList<PositionItem> items,
                               HashMap<String, Object> row){

        // Totals are recomputed from the goods' current position list on every quote, so positions
        // opened or closed since loading change the price and profit here. The T4 title and the
        // TradeData volume are not updated.
        double totalVolume = 0.0;
        double totalPositionCost = 0.0;
        double totalPromotion_float = 0.0;
        // 没有该方向的持仓时保持为0
        double price = 0.0;

        for(int i = 0; i< items.size(); i++) {
            PositionItem item = items.get(i);
            if (item.getDirection().equalsIgnoreCase(longOrShort)) {
                double volume = NumberUtils.toDouble(item.getVolume());
                double holdPrice = item.getHoldPrice();
                double perDotFloat = MarketFragment.getPerDotFloat(oid,
                        longOrShort);
                // priceStr is the same for every item, so the parsed price does not change across
                // the loop.
                price = NumberUtils.toDouble(priceStr);

                totalVolume = ArithUtils.add(totalVolume, volume);
                totalPositionCost += (item.getHoldPrice() * volume);

                double promotion_float = IndicatorUtil.calcProfit(price,
                        holdPrice, volume, longOrShort, goodsUnit,
                        perDotFloat, multiPrice);
                totalPromotion_float += promotion_float;
            }
        }

        String promotion_floatStr = "";
        // A total of exactly 0 takes the loss label.
        if (totalPromotion_float > 0) {
            promotion_floatStr = String.format("盈利 %s", TradeUtils.getMoneyFormat()
                    .format(totalPromotion_float));
        } else {
            promotion_floatStr = String.format("亏损 %s", TradeUtils.getMoneyFormat()
                    .format(totalPromotion_float));
        }

        // The old price is read from T2 before it is replaced. A higher new quote gives the up
        // color, a lower one the down color, and an equal one white.
        PriceInfo priceInfo = (PriceInfo) row.get("T2");
        double oldPrice = NumberUtils.toDouble(priceInfo.getPrice());
        int color = activity.getResources().getColor(R.color.white);
        if (oldPrice > price){
            color = GlobalApplication.getInstance().getDownColor();
        }else if (oldPrice < price){
            color = GlobalApplication.getInstance().getUpColor();
        }

        // T1 and T4 are left as they were at load time.
        row.put("T2", new PriceInfo(priceStr, color));
        row.put("T3", promotion_floatStr);

    }

    /**
     * 更新行情
     * @param codes
     */
    public void refreshPrices(String[] codes){
        if (codes != null) {
            HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
            // With an empty code map the method returns before touching any row.
            if (map.isEmpty()) {
                return;
            }

            ArrayList<Integer> indexList = new ArrayList<Integer>();

            for (int i = 0; i < codes.length; i++) {
                String code = codes[i];

                // There is no break here, because one goods can own two rows, one for buys and one
                // for sells, and each is recomputed for its own side.
                for (int j = 0; j < trades.size(); j++) {
                    if (trades.get(j).getGoodsCode().equals(code)) {
                        GoodsInfo goods = map.get(code);
                        String longOrShort = trades.get(j).getDirection();
                        // The direction comes from the summary TradeData, which loadSummary always
                        // sets to "b" or "s"; a buy row is valued at the bid and a sell row at the
                        // ask.
                        if (longOrShort.equalsIgnoreCase("b")) {
                            updateSummaryRow(longOrShort, goods.getOid(),
                                    goods.getGoodsUnit(), goods.getBidPrice(),
                                    goods.getMultiPrice(), goods.getPositions(), adapter.data.get(j));

                        } else if (longOrShort.equalsIgnoreCase("s")) {
                            updateSummaryRow(longOrShort, goods.getOid(),
                                    goods.getGoodsUnit(), goods.getAskPrice(),
                                    goods.getMultiPrice(), goods.getPositions(), adapter.data.get(j));
                        }

                        // Indexes are gathered so that redrawing happens only after every row map
                        // has been rewritten.
                        indexList.add(j);
                    }
                }
            }
            for (int i = 0; i < indexList.size(); i++) {
                int index = indexList.get(i);
                refreshItem(index);
            }
        }
    }

    /**
     * 刷新index指定的持仓项目
     * @param index
     */
    private void refreshItem(int index){
        // Only rows within the visible range are redrawn; the updated maps of other rows stay in
        // adapter.data.
        if ((adapter != null) && (summaryList != null)) {

            int start = summaryList.getFirstVisiblePosition();
            int end = summaryList.getLastVisiblePosition();

            // 如果需要更新视图的项目在可视范围
            if ((index >= start) && (index <= end)) {
                // Converts the list index to a child position; for example, index 4 with first
                // visible row 3 gives child 1.
                View convertView = summaryList.getChildAt(index - start);

                if (convertView != null) {
                    adapter.setConvertView(convertView);
                    adapter.updateItem(index);
                }

            }
        }
    }

    /**市价平仓*/
    void openMarketClose(int position){
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        // position is the row index from the listener, valid only against the trades built by the
        // most recent loadSummary.
        TradeData data = trades.get(position);
        GoodsInfo goods = map.get(data.getGoodsCode());
        // The current ask and bid are copied onto the stored TradeData, which keeps them after the
        // call.
        data.setAskPrice(goods.getAskPrice());
        data.setBidPrice(goods.getBidPrice());

        Bundle bundle = new Bundle();
        bundle.putParcelable("DATAOBJ", data);
        // Uses the same FRAGMENTTYPE value, 6, as PositionDetailView.openMarketClose, but sends a
        // summary TradeData that carries no order number.
        bundle.putInt("FRAGMENTTYPE", 6);

        SubActivity.start(activity, bundle);
    }
}
