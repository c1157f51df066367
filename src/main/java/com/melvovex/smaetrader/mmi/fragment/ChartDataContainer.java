/*
 * Holds one tab's parsed points. The lists are reused across responses and can be longer than
 * mSize, which counts the valid leading entries.
 */
package com.melvovex.smaetrader.mmi.fragment;

import java.util.ArrayList;
import java.util.List;

import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.OhlcPoint;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.StickPoint;

class ChartDataContainer {
    final ChartFragment fragment;

    public ChartDataContainer(ChartFragment fragment) {
        this.fragment = fragment;
        mSize = 0;
        mOHLCList = new ArrayList<OhlcPoint>();
        mStickList = new ArrayList<StickPoint>();
    }

    public List<OhlcPoint> mOHLCList;
    /**
     * Filled by computeIndicators so that stick index i belongs to OHLC index i.
     */
    public List<StickPoint> mStickList;
    public int mSize;
}
