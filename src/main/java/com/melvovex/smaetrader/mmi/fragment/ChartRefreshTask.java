/*
 * Timer task that re-requests the shown tab with request type 1, so the later redraw keeps the
 * chart's start index and axis margin.
 */
package com.melvovex.smaetrader.mmi.fragment;

import java.util.TimerTask;

import com.melvovex.smaetrader.mobile_core.utils.Logger;

class ChartRefreshTask extends TimerTask {
    final ChartFragment fragment;

    ChartRefreshTask(ChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Logger.debug("ChartFragment", "Chart AutoRefresh!");
        fragment.requestChartData(fragment.goodsCode, fragment.getCurrentChartName(), 1);
    }

}
