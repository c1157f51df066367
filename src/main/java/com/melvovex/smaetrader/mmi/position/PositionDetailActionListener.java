/*
 * Routes a tapped row button in the detail position list to its owning view: detail_pop1 opens a
 * market close and detail_pop3 a limited close, while other ids are ignored.
 */
package com.melvovex.smaetrader.mmi.position;

import android.view.View;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mobile_core.ctrl.ItemActionListener;

/**
 * 持仓明细项目操作事件
 *
 */
class PositionDetailActionListener implements ItemActionListener {
    final PositionDetailView owner;

    PositionDetailActionListener(PositionDetailView owner){
        this.owner = owner;
    }

    @Override
    public void onItemAction(View itemView, View buttonView, int position) {
        if (buttonView.getId() == R.id.detail_pop1) {   // 合约详情
            owner.openMarketClose(position);
        }else if (buttonView.getId() == R.id.detail_pop3){
            owner.openLimitedClose(position);
        }
    }

}
