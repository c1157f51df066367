/*
 * Forwards taps on the summary list's row buttons to PositionSummaryView: TotalPop1 calls
 * openMarketClose with the row index, and other ids, TotalPop2 included, do nothing here.
 */
package com.melvovex.smaetrader.mmi.position;

import android.view.View;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mobile_core.ctrl.ItemActionListener;

/**
 * 汇总持仓项目操作事件
 */
class PositionSummaryActionListener implements ItemActionListener {
    final PositionSummaryView owner;

    PositionSummaryActionListener(PositionSummaryView context) {
        this.owner = context;
    }

    @Override
    public void onItemAction(View itemView, View buttonView, int position) {
        if (buttonView.getId() == R.id.TotalPop1) { // 查看详情
            owner.openMarketClose(position);
        }
    }
}
