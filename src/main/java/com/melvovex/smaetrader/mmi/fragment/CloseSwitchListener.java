/*
 * On each click of the reverse switch, reads its checked state: when checked it shows the
 * reverse-quantity field and its four step buttons, and when unchecked it hides them with GONE so
 * they take no space.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;

/**
 * 市价平仓：反手建仓开关，打开时显示反手数量及其按钮
 */
class CloseSwitchListener implements View.OnClickListener {
    private final MarketCloseFragment fragment;

    CloseSwitchListener(MarketCloseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int visibility = fragment.reverseSwitch.isChecked() ? View.VISIBLE : View.GONE;
        fragment.mixOpenEdit.setVisibility(visibility);
        fragment.item31Button.setVisibility(visibility);
        fragment.item32Button.setVisibility(visibility);
        fragment.item33Button.setVisibility(visibility);
        fragment.item34Button.setVisibility(visibility);
    }
}
