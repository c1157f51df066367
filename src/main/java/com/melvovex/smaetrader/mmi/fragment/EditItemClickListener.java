/*
 * Toggles one goods row's display choice when it is tapped, writing the new value into the
 * fragment adapter's selections list and ticking or clearing that row's checkbox to match.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.melvovex.smaetrader.R;

/**
 * 商品编辑：点击一行切换该商品的显示选择
 */
class EditItemClickListener implements AdapterView.OnItemClickListener {
    private final MarketEditFragment fragment;

    EditItemClickListener(MarketEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes selections directly, so the list must hold one entry per row; e.g.
        // tapping row 2 while it is false stores true and checks its box.
        boolean selected = !fragment.adapter.selections.get(position);
        fragment.adapter.selections.set(position, selected);
        ((CheckBox) view.findViewById(R.id.mMarket_CheckBox)).setChecked(selected);
    }
}
