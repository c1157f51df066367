package com.melvovex.smaetrader.mobile_core.ctrl.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView made from a layout; the text goes to the TextView itemTextResource inside
 * it, or to the item view itself when that id is 0.
 */
public abstract class WheelTextAdapter {
    private final Context context;
    private final int itemResource;
    private int itemTextResource;

    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /**
     * The new id is used only for items bound after this call.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent but not attached, because WheelView adds the view itself.
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        // Whichever view is chosen must be a TextView, or the cast below fails.
        View text = itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource);
        ((TextView) text).setText(getItemText(index));
        return convertView;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);
}
