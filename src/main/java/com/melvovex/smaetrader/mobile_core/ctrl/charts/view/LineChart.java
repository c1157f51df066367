package com.melvovex.smaetrader.mobile_core.ctrl.charts.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Price lines (tick and minute charts); GridChart draws the lines and their time labels.
 */
public class LineChart extends GridChart {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored in GridChart's maxNum, the same field that setMaxSticksNum sets in the candle and
     * stick charts.
     */
    public void setMaxPointNum(int num) {
        maxNum = num;
    }
}
