/*
 * Wraps the caller's adapter so each row it returns is rewired on every getView: the expandable
 * area is shown only at openPosition, the toggle view calls toggle, and each registered button
 * forwards the row and position to the listener. openPosition is the one piece of shared state;
 * toggle updates it together with the visible rows, and getView reapplies it when rows are
 * rebound.
 */
package com.melvovex.smaetrader.mobile_core.ctrl;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows open on a tap of their toggle zone and show their expandable action area; one
 * row is open at a time. Taps on the registered action buttons go to the ItemActionListener.
 */
public class ActionSlideExpandableListView extends ListView {
    private ItemActionListener actionListener;
    /**
     * Read when rows are bound, so setItemActionListener must come before rows are built or their
     * buttons stay unwired until rebound.
     */
    private int[] buttonIds = new int[0];
    /**
     * A data position, not a child index; -1 means no row is open.
     */
    private int openPosition = -1;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemActionListener(ItemActionListener listener, int... buttonIds) {
        actionListener = listener;
        this.buttonIds = buttonIds;
    }

    public void setAdapter(final ListAdapter adapter, final int toggleId, final int expandableId) {
        openPosition = -1;
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                // Observers go to the inner adapter, so its notifyDataSetChanged refreshes this
                // list.
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View row = adapter.getView(position, convertView, parent);
                // Each row must contain both expandableId and toggleId, as the lookups are used
                // without a null check.
                final View expandable = row.findViewById(expandableId);
                // Set on every bind because a recycled convertView may carry another position's
                // visibility.
                expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
                // Listeners are replaced on each bind, so the captured position and views always
                // match this row.
                row.findViewById(toggleId).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(position, expandable);
                    }
                });
                for (int id : buttonIds) {
                    View button = row.findViewById(id);
                    if (button != null) {
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checked at click time, so a listener replaced after binding
                                // still receives the clicks.
                                if (actionListener != null) {
                                    actionListener.onItemAction(row, v, position);
                                }
                            }
                        });
                    }
                }
                return row;
            }
        });
    }

    private void toggle(int position, View expandable) {
        if (openPosition == position) {
            openPosition = -1;
            expandable.setVisibility(View.GONE);
            return;
        }
        int first = getFirstVisiblePosition();
        // Only a visible open row has a child to hide; an off-screen one is hidden when getView
        // rebinds it. Example: first visible 10 and open 12 give child index 2.
        if (openPosition >= first && openPosition <= getLastVisiblePosition()) {
            View other = getChildAt(openPosition - first);
            if (other != null) {
                other.findViewById(expandable.getId()).setVisibility(View.GONE);
            }
        }
        openPosition = position;
        expandable.setVisibility(View.VISIBLE);
    }
}
