/*
 * Feeds the goods wheel from the fragment's goodsNames list, showing each name in the goods_name
 * text view of goods_layout.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mobile_core.ctrl.wheel.widget.adapter.WheelTextAdapter;

import java.util.List;

class GoodsAdapter extends WheelTextAdapter {
    final ChartFragment fragment;
    private List<String> goodsNames;

    protected GoodsAdapter(ChartFragment fragment, Context context) {
        super(context, R.layout.goods_layout, 0);
        this.fragment = fragment;
        // Keeps the same list object, so a wheel index is a goodsNames index, which selectGoods
        // treats as a getGoods position.
        goodsNames = fragment.goodsNames;
        setItemTextResource(R.id.goods_name);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return super.getItem(index, convertView, parent);
    }

    @Override
    public int getItemsCount() {
        return goodsNames.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return goodsNames.get(index);
    }

}
