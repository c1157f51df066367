/*
 * Bottom-tab click handler. The account, position and chart ids pick their fragment, and any other
 * id picks the market fragment; the highlight then moves to the clicked tab before the switch.
 * More instead shows the popup and returns without changing the tab or the fragment.
 */
package com.melvovex.smaetrader.mmi;

import android.view.Gravity;
import android.view.View;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mmi.fragment.BaseFragment;

/**
 * Bottom tabs: market, account, position and chart switch the page; more opens the popup menu
 * above the bottom bar.
 */
class TabClickListener implements View.OnClickListener {

    final MainActivity activity;

    TabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseFragment fragment;
        switch (view.getId()) {
        case R.id.AccountButton:
            fragment = activity.accountFragment;
            break;
        case R.id.PositionButton:
            fragment = activity.positionFragment;
            break;
        case R.id.ChartButton:
            fragment = activity.chartFragment;
            break;
        case R.id.MoreButton:
            // The popup is created on the first More click and reused after that.
            if (activity.popupWindow == null) {
                activity.popupWindow = activity.createPopupWindow(activity);
            }
            // BOTTOM gravity with a y offset equal to the bar's height places the popup just above
            // the bottom bar.
            activity.popupWindow.showAtLocation(activity.bottomBar, Gravity.BOTTOM, 0,
                    activity.bottomBar.getHeight());
            return;
        default:
            fragment = activity.marketFragment;
        }
        activity.selectedTabView.setSelected(false);
        view.setSelected(true);
        activity.selectedTabView = view;
        activity.switchFragment(fragment);
    }
}
