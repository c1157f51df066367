package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;
import android.widget.PopupWindow;

import com.melvovex.smaetrader.mobile_core.ctrl.wheel.widget.WheelView;

/**
 * Applies the wheel's choice. The wheel index matches getGoods order because goodsNames was
 * built in getCodeList order. Pending requests are cancelled before the current tab is reloaded.
 */
class PopupOkListener implements View.OnClickListener {
    final ChartFragment fragment;
    private final WheelView goodsWheel;
    private final PopupWindow popupWindow;

    PopupOkListener(ChartFragment fragment, PopupWindow popupWindow, WheelView goodsWheel) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
        this.goodsWheel = goodsWheel;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup closes even when no goods can be selected.
        popupWindow.dismiss();
        // An empty name list gives an empty wheel, so no goods is selected.
        if (fragment.goodsNames.size() > 0) {
            fragment.selectGoods(goodsWheel.getCurrentItem());
            fragment.titleView.setText(fragment.goodsName);
            // Requests still running for the previous goods are dropped before the new request
            // starts.
            fragment.activity.cancelRequests();
            fragment.showLoadingAndRequest(fragment.goodsCode, fragment.getCurrentChartName(), 2);
        }
    }

}
