/*
 * Detail adapter with fixed targets: the first four keys of from go to SummaryItem1 to
 * SummaryItem4 of the given layout, so from needs at least four entries and the layout must
 * contain those four text views.
 */
package com.melvovex.smaetrader.mmi.adapter;

import android.app.Activity;

import com.melvovex.smaetrader.R;

import java.util.HashMap;
import java.util.List;

/**
 * 持仓汇总行：from 的四个键依次绑定到 summary_items 的 SummaryItem1-4
 */
public class PositionSummaryAdapter extends PositionDetailAdapter {

    public PositionSummaryAdapter(Activity activity, List<HashMap<String, Object>> data, int layout,
                                  String[] from) {
        super(activity, data, layout, from, new int[] { R.id.SummaryItem1, R.id.SummaryItem2,
                R.id.SummaryItem3, R.id.SummaryItem4 });
    }
}
