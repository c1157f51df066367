package com.melvovex.smaetrader.mobile_core.ctrl.charts.event;

import com.melvovex.smaetrader.mobile_core.ctrl.charts.view.GridChart;

/**
 * Events of a chart; event 2 is a touch or move on it, read with getTouchX and getIndexAt.
 */
public interface ChartEventListener {
    /**
     * Called on the main thread from onTouchEvent with the touched chart.
     */
    void onChartEvent(int event, GridChart chart);
}
