/*
 * Closes the goods popup without applying the wheel choice; only PopupOkListener changes the
 * goods.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;
import android.widget.PopupWindow;

class PopupCloseListener implements View.OnClickListener {
    final ChartFragment fragment;
    private final PopupWindow popupWindow;

    PopupCloseListener(ChartFragment fragment, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
