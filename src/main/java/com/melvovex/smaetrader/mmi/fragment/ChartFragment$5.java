package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Closes the goods popup without changing the selection.
 */
class ChartFragment$5 implements View.OnClickListener {
    final ChartFragment fragment;
    private final PopupWindow popupWindow;

    ChartFragment$5(ChartFragment chartfragment, PopupWindow popupwindow) {
        this.fragment = chartfragment;
        popupWindow = popupwindow;
    }

    @Override
    public void onClick(View arg0) {
        popupWindow.dismiss();
    }
}
