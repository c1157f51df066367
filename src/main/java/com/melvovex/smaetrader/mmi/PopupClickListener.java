/*
 * Click handler for the popup menu entries. It maps the clicked id to one of the main activity's
 * fragments, with closedFragment for any other id, and dismisses the popup. It then moves the
 * popup highlight to the clicked entry, marks the More tab as the selected tab, and finally
 * switches to the chosen fragment.
 */
package com.melvovex.smaetrader.mmi;

import android.view.View;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mmi.fragment.BaseFragment;

/**
 * Popup menu entries: closed trades, notices, settings, about and news; the more tab becomes the
 * selected tab.
 */
class PopupClickListener implements View.OnClickListener {

    final MainActivity activity;

    PopupClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseFragment fragment;
        switch (view.getId()) {
        case R.id.pop_noticeButton:
            fragment = activity.noticeFragment;
            break;
        case R.id.pop_settingButton:
            fragment = activity.settingFragment;
            break;
        case R.id.pop_aboutButton:
            fragment = activity.aboutFragment;
            break;
        case R.id.pop_newsButton:
            fragment = activity.newsFragment;
            break;
        default:
            fragment = activity.closedFragment;
        }
        activity.popupWindow.dismiss();
        // Null on the first popup click, when no entry has been highlighted yet.
        if (activity.selectedPopupView != null) {
            activity.selectedPopupView.setSelected(false);
        }
        view.setSelected(true);
        activity.selectedPopupView = view;
        // selectedTabView must already be set here; the highlight moves to More so the bottom bar
        // shows that the popup page belongs under it.
        activity.selectedTabView.setSelected(false);
        activity.selectedTabView = activity.findViewById(R.id.MoreButton);
        activity.selectedTabView.setSelected(true);
        activity.switchFragment(fragment);
    }
}
