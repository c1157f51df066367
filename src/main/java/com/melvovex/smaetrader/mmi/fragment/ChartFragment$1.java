package com.melvovex.smaetrader.mmi.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

/**
 * Handles the refresh button (reqType 0) and the settings button, which opens the goods picker.
 */
class ChartFragment$1 implements View.OnClickListener {
    final ChartFragment fragment;

    ChartFragment$1(ChartFragment chartfragment) {
        this.fragment = chartfragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chart_refreshBtn:
                fragment.showLoadingAndRequest(fragment.goodsCode, fragment.getCurrentChartName(), 0);
                break;
            case R.id.chart_settingBtn:
                RelativeLayout chartLayout = (RelativeLayout) fragment.rootView.findViewById(R.id.chartLayout);
                // Measured at click time, because the layout size is needed for the popup width
                // and offset.
                fragment.chartWidth = chartLayout.getWidth();
                fragment.chartHeight = chartLayout.getHeight();
                String s = String.format("mWidth:%s;mHeight:%s", fragment.chartWidth + "", fragment.chartHeight + "");
                Logger.debug("ChartFragment", s);
                PopupWindow popupWindow = fragment.createGoodsPopup(fragment.activity);
                popupWindow.showAtLocation(chartLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        -fragment.chartHeight);
                break;
        }
    }

}
