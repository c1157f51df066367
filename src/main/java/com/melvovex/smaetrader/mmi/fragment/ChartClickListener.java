/*
 * Handles the two chart toolbar buttons: refresh re-requests the shown tab, and the settings
 * button measures the chart area and opens the goods popup over it.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

class ChartClickListener implements View.OnClickListener {
    final ChartFragment fragment;

    ChartClickListener(ChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chart_refreshBtn:
                // Request type 0 makes ChartMessageHandler call refreshChart(false), which redraws
                // without the first-load reset of axis margin and start index.
                fragment.showLoadingAndRequest(fragment.goodsCode, fragment.getCurrentChartName(), 0);
                break;
            case R.id.chart_settingBtn:
                RelativeLayout chartLayout = (RelativeLayout) fragment.rootView.findViewById(R.id.chartLayout);
                // The size must be stored before createGoodsPopup runs, because that method takes
                // the popup width from chartWidth.
                fragment.chartWidth = chartLayout.getWidth();
                fragment.chartHeight = chartLayout.getHeight();
                Logger.debug("ChartFragment", String.format("mWidth:%s;mHeight:%s", fragment.chartWidth, fragment.chartHeight));
                PopupWindow popupWindow = fragment.createGoodsPopup(fragment.activity);
                popupWindow.showAtLocation(chartLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        -fragment.chartHeight);
                break;
        }
    }

}
