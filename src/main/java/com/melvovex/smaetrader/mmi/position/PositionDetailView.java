/*
 * Builds and updates the per-position list of open positions, with one row for each PositionItem.
 * loadPositions walks every goods entry in the global code map. For each position it creates a
 * display row and, at the same index in trades, a TradeData that carries what the close screens
 * need; the rows are then bound to an expandable list. refreshPrices later rewrites the current
 * price and floating profit in place for rows whose goods code appears in a quote update, then
 * redraws the visible ones. The row buttons reach openMarketClose or openLimitedClose through
 * PositionDetailActionListener; both read trades by row index, so loadPositions must have run
 * first.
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
import com.melvovex.smaetrader.mmi.adapter.PositionDetailAdapter;
import com.melvovex.smaetrader.mmi.fragment.MarketFragment;
import com.melvovex.smaetrader.mobile_core.ctrl.ActionSlideExpandableListView;
import com.melvovex.smaetrader.mobile_core.utils.IndicatorUtil;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 持仓明细
 *
 */
public class PositionDetailView {
    private Activity activity;
    private View rootView;

    private ActionSlideExpandableListView detailList;
    /**
     * Holds one TradeData per displayed row, at the same index as adapter.data; indexes from the
     * list and from the listener are used against both.
     */
    private ArrayList<TradeData> trades;
    /**
     * Null until loadPositions first binds rows, and replaced by a new adapter on every later
     * load; refreshItem checks it before use.
     */
    PositionDetailAdapter adapter = null;

    /**
     * rootView must contain positionDetailList; initView runs here, so the button listener is
     * attached before any rows are loaded.
     */
    public PositionDetailView(Activity rootActivity, View rootView){
        activity = rootActivity;
        this.rootView = rootView;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        trades = new ArrayList<>();

        detailList = (ActionSlideExpandableListView) rootView.findViewById(R.id.positionDetailList);
        // Registers detail_pop1 and detail_pop3 as the row action buttons, the two ids
        // PositionDetailActionListener tells apart.
        detailList.setItemActionListener(new PositionDetailActionListener(this), R.id.detail_pop1, R.id.detail_pop3);
    }

    /**
     * 加载详细持仓
     */
    public void loadPositions(){
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        Iterator<Map.Entry<String, GoodsInfo>> goodsIterator = map.entrySet().iterator();

        String priceStr = "";

        // With an empty code map the method returns before clearing trades or replacing the
        // adapter, so the rows from the previous load stay on screen.
        if (map.isEmpty()){
            return;
        }

        // trades is rebuilt in the same loop that fills arrayList, so the two lists end up with
        // equal length and matching order.
        trades.clear();

        // Every price cell starts white; refreshRow later switches it to the up or down color by
        // comparing the stored price with a new quote.
        int color = activity.getResources().getColor(R.color.white);

        // Row order follows the HashMap's iteration order, which is unspecified; alignment holds
        // because rows and trades are appended together.
        while (goodsIterator.hasNext()){
            Map.Entry<String, GoodsInfo> entry = goodsIterator.next();
            GoodsInfo goods = entry.getValue();

            if (goods != null){
                ArrayList<PositionItem> positions = goods.getPositions();
                if (positions.size() > 0){
                    for(int i = 0; i< positions.size(); i++) {
                        PositionItem item = positions.get(i);

                        double volume = NumberUtils.toDouble(item.getVolume());
                        double openPrice = item.getOpenPrice();
                        double holdPrice = item.getHoldPrice();
                        String longOrShort = item.getDirection();
                        // The per-dot float depends on both the goods oid and the position's
                        // direction, so it is looked up once per position.
                        double perDotFloat = MarketFragment.getPerDotFloat(goods.getOid(), longOrShort);
                        double price = 0.0;

                        String title;
                        // The comparison ignores case, so both "b" and "B" mark a buy that is
                        // valued at the bid. Every other direction falls to the else branch and is
                        // valued at the ask.
                        if (longOrShort.equalsIgnoreCase("b")){
                            // priceStr also decides the decimal format for the open, hold and stop
                            // prices, and it becomes the current price stored in T5.
                            priceStr = goods.getBidPrice();
                            price = NumberUtils.toDouble(priceStr);
                            // String.valueOf on the double volume keeps a decimal, so a 2-lot buy
                            // reads 买2.0手.
                            title = String.format("买%s手，建仓价 %s，持仓价 %s", String.valueOf(volume),
                                    TradeUtils.getPriceFormat(priceStr).format(openPrice),
                                    TradeUtils.getPriceFormat(priceStr).format(holdPrice));
                        }else{
                            priceStr = goods.getAskPrice();
                            price = NumberUtils.toDouble(priceStr);
                            title = String.format("卖%s手，建仓价 %s，持仓价 %s", String.valueOf(volume),
                                    TradeUtils.getPriceFormat(priceStr).format(openPrice),
                                    TradeUtils.getPriceFormat(priceStr).format(holdPrice));
                        }

                        String stopLoss="";
                        String stopProfit="";

                        // A stop price of zero or less stays an empty string, so T9 then shows the
                        // label 止损： with nothing after it.
                        if (item.getSlPrice()>0){
                            stopLoss = TradeUtils.getPriceFormat(priceStr).format(item.getSlPrice());
                        }
                        if (item.getTpPrice()>0){
                            stopProfit = TradeUtils.getPriceFormat(priceStr).format(item.getTpPrice());
                        }

                        // The floating profit comes from IndicatorUtil, using the current quote
                        // against the hold price together with volume, goods unit, per-dot float
                        // and price multiplier.
                        double promotion_float = IndicatorUtil
                                .calcProfit(price, holdPrice, volume,
                                        longOrShort, goods.getGoodsUnit(),perDotFloat, goods.getMultiPrice());

                        String promotion_floatStr = "";
                        // A profit of exactly 0 takes the loss label.
                        if (promotion_float > 0) {
                            promotion_floatStr = String.format("盈利 %s",
                                    TradeUtils.getMoneyFormat().format(promotion_float));
                        } else {
                            promotion_floatStr = String.format("亏损 %s",
                                    TradeUtils.getMoneyFormat().format(promotion_float));
                        }

                        String orderNo = item.getTradeNo();

                        HashMap<String, Object> map1 = new HashMap<String, Object>();

                        // The PriceInfo in T5 is what refreshRow casts back and reads as the
                        // previous price, so this key must keep holding a PriceInfo.
                        PriceInfo price_float = new PriceInfo(priceStr, color);
                        map1.put("T1", String.format("单号 %s", item.getTradeNo()));
                        map1.put("T2", "");
                        // T1 and T3 both show the position's ticket number, T3 through
                        // TradeUtils.formatTradeNo.
                        map1.put("T3", TradeUtils.formatTradeNo(orderNo));
                        map1.put("T4", goods.getCode());
                        map1.put("T5", price_float);                 // 现价
                        map1.put("T6", promotion_floatStr);          // 浮亏
                         map1.put("T7", title);

                        map1.put("T9", String.format("止损：%s", stopLoss));
                        map1.put("T10", String.format("止盈：%s", stopProfit));

                        arrayList.add(map1);

                        // The TradeData keeps the trade number and the stop-order numbers.
                        // openMarketClose and openLimitedClose pass it on, and refreshPrices uses
                        // the trade number to find the matching PositionItem again.
                        TradeData trade = new TradeData(goods.getCode(), goods.getName());
                        trade.setVolume(String.valueOf(volume));
                        trade.setDirection(longOrShort);
                        trade.setOrderNo(item.getTradeNo());
                        // The hold price is stored as text that uses the precision of the current
                        // quote string.
                        trade.setHoldPrice(TradeUtils.getPriceFormat(priceStr).format(holdPrice));
                        trade.setSlPrice(stopLoss);
                        trade.setTpPrice(stopProfit);
                        trade.setSlOrderNo(item.getSlOrderNo());
                        trade.setTpOrderNo(item.getTpOrderNo());
                        trade.setDeadline(item.getDeadline());

                        trades.add(trade);
                    }
                }
            }
        }

        // The key array and the view-id array are paired by position (T1 with ProductionItem1
        // through T10 with ProductionItem10, with no T8), so both arrays must change together.
        adapter = new PositionDetailAdapter(activity, arrayList,
                R.layout.position_detail_items, new String[] { "T1",
                "T2", "T3", "T4", "T5", "T6", "T7",
                "T9","T10"}, new int[] { R.id.ProductionItem1,
                R.id.ProductionItem2, R.id.ProductionItem3, R.id.ProductionItem4,
                R.id.ProductionItem5, R.id.ProductionItem6, R.id.ProductionItem7,
                R.id.ProductionItem9, R.id.ProductionItem10 });
        // The two zone ids tell the list which part of each item is always shown and which part
        // expands to show the action buttons.
        detailList.setAdapter(adapter, R.id.DetailNormalZone,R.id.DetailExpandable);
    }

    /**
     * 收到最新行情后更新持仓明细
     * @param code
     */
    public void refreshPrices(String[] code){
        // 刷新最新价及盈利
        if (code != null) {
            // For each updated code, every trade row is scanned. For a row of that goods, its
            // PositionItem is found again by trade number, and row j of adapter.data is then
            // rewritten in place.
            HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();

            ArrayList<Integer> indexList = new ArrayList<Integer>();

            for (int i = 0; i < code.length; i++) {
                String code1 = code[i];
                for (int j = 0; j < trades.size(); j++) {
                    if (trades.get(j).getGoodsCode().equals(code1)) {
                        GoodsInfo goods = map.get(code1);

                        for (int curPiIndex = 0; curPiIndex < goods.getPositions().size(); curPiIndex++){
                            PositionItem curPi = goods.getPositions().get(curPiIndex);
                            // Matching by trade number finds the right PositionItem even when the
                            // goods' position list has been reordered since loading; the break
                            // stops at the first match.
                            if (curPi.getTradeNo().equals(trades.get(j).getOrderNo())) {
                                String longOrShort = curPi.getDirection();
                                // A "b" position is valued at the bid and an "s" position at the
                                // ask. A row with any other direction keeps its old data but is
                                // still queued for redraw.
                                if (longOrShort.equalsIgnoreCase("b")) {
                                    refreshRow(goods.getOid(), goods.getGoodsUnit(),
                                            goods.getBidPrice(), goods.getMultiPrice(), curPi, adapter.data.get(j));
                                } else if (longOrShort
                                        .equalsIgnoreCase("s")) {
                                    refreshRow(goods.getOid(), goods.getGoodsUnit(),
                                            goods.getAskPrice(), goods.getMultiPrice(), curPi, adapter.data.get(j));
                                }

                                // Indexes are collected first so that views are redrawn only after
                                // all row maps have been updated.
                                indexList.add(j);
                                break;
                            }
                        }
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
     * 用最新价刷新持仓项目的行数据
     * @param oid
     * @param goodsUnit
     * @param priceStr
     * @param multiPrice
     * @param item
     * @param row
     */
    private void refreshRow(String oid, int goodsUnit, String priceStr, int multiPrice,
                               PositionItem item, HashMap<String, Object> row){
        // Uses the same profit calculation as loadPositions, so a refreshed row and a freshly
        // loaded row show the same figure for the same quote.
        String longOrShort = item.getDirection();

        double Volume = NumberUtils.toDouble(item.getVolume());
        double holdPrice = item.getHoldPrice();
        double perDotFloatVal = MarketFragment.getPerDotFloat(oid, longOrShort);
        double price = NumberUtils.toDouble(priceStr);

        double promotion_float = IndicatorUtil
                .calcProfit(price, holdPrice, Volume, longOrShort, goodsUnit, perDotFloatVal, multiPrice);

        String promotion_floatStr = "";
        if (promotion_float > 0) {
            promotion_floatStr = String.format("盈利 %s", TradeUtils.getMoneyFormat()
                    .format(promotion_float));
        } else {
            promotion_floatStr = String.format("亏损 %s", TradeUtils.getMoneyFormat()
                    .format(promotion_float));
        }

        // The previous price is read before T5 is overwritten. For example, 10.5 followed by 10.4
        // gives the down color, 10.4 followed by 10.5 gives the up color, and an unchanged price
        // resets the cell to white.
        PriceInfo priceInfo = (PriceInfo) row.get("T5");
        double oldPrice = NumberUtils.toDouble(priceInfo.getPrice());
        int color = activity.getResources().getColor(R.color.white);
        if (oldPrice > price){
            color = GlobalApplication.getInstance().getDownColor();
        }else if (oldPrice < price){
            color = GlobalApplication.getInstance().getUpColor();
        }
        // T7, T9 and T10 are not touched, so the title and stop texts keep the values set at load
        // time.
        row.put("T5", new PriceInfo(priceStr, color));// 现价
        row.put("T6", promotion_floatStr);// 浮盈

    }

    /**
     * 刷新index指定的持仓项目
     * @param index
     */
    private void refreshItem(int index){
        // Only rows currently on screen are redrawn; the updated maps of off-screen rows stay in
        // adapter.data.
        if ((adapter != null) && (detailList != null)) {

            int start = detailList.getFirstVisiblePosition();
            int end = detailList.getLastVisiblePosition();

            // 如果需要更新视图的项目在可视范围
            if ((index >= start) && (index <= end)) {
                // getChildAt takes a position relative to the first visible row; for example,
                // index 7 with first visible row 5 gives child 2.
                View convertView = detailList.getChildAt(index - start);

                if (convertView != null) {
                    // The adapter receives the on-screen child view before it is asked to update
                    // that index.
                    adapter.setConvertView(convertView);// 更新视图
                    adapter.updateItem(index);
                }

            }
        }
    }

    /**市价平仓*/
    void openMarketClose(int index){
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        // index comes straight from the list row, so it must be a valid index into trades from the
        // latest loadPositions.
        TradeData detailData = trades.get(index);
        GoodsInfo goods = map.get(detailData.getGoodsCode());
        // The latest ask and bid are written onto the TradeData in trades itself, so they stay set
        // on it after the screen opens.
        detailData.setAskPrice(goods.getAskPrice());
        detailData.setBidPrice(goods.getBidPrice());

        Bundle bundle = new Bundle();
        bundle.putParcelable("DATAOBJ", detailData);
        // The same data is sent as openLimitedClose sends, but with FRAGMENTTYPE 6 instead of 7,
        // and SubActivity receives both.
        bundle.putInt("FRAGMENTTYPE", 6);

        SubActivity.start(activity, bundle);
    }

    /**限价平仓*/
    final void openLimitedClose(int index){
        HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
        TradeData data = trades.get(index);
        GoodsInfo goods = map.get(data.getGoodsCode());
        data.setAskPrice(goods.getAskPrice());
        data.setBidPrice(goods.getBidPrice());

        Bundle bundle = new Bundle();
        bundle.putParcelable("DATAOBJ", data);
        bundle.putInt("FRAGMENTTYPE", 7);

        SubActivity.start(activity, bundle);
    }
}
