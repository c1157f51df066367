package com.melvovex.smaetrader.mobile_core.ctrl;

import android.view.View;

/**
 * Tap on one of the action buttons of an expanded row of ActionSlideExpandableListView.
 */
public interface ItemActionListener {
    /**
     * position is the adapter position, itemView the row and buttonView the tapped button.
     */
    void onItemAction(View itemView, View buttonView, int position);
}
