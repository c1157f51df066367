/*
 * List adapter over rows of maps. getView inflates the layout only when no recycled view is given,
 * then fills it through bindView. updateItem re-binds one remembered view with a single row's
 * data, so that row can be refreshed without redrawing the list. setConvertView must be called
 * first to give updateItem its view.
 */
package com.melvovex.smaetrader.mmi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvovex.smaetrader.business.data.PriceInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 行数据适配器：from 中的键按顺序绑定到 to 中的文本控件；PriceInfo 值显示价格并着色
 */
public class PositionDetailAdapter extends BaseAdapter {
    public List<HashMap<String, Object>> data;
    private Activity activity;
    private int layout;
    private String[] from;
    private int[] to;
    private View convertView;

    public PositionDetailAdapter(Activity activity, List<HashMap<String, Object>> data, int layout,
                                 String[] from, int[] to) {
        this.activity = activity;
        this.data = data;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the row itself.
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        bindView(convertView, data.get(position));
        return convertView;
    }

    /** 设置 updateItem 要刷新的行视图 */
    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    /** 用第 index 行的数据刷新 setConvertView 给出的视图 */
    public void updateItem(int index) {
        if (convertView != null) {
            // index must be a valid position in data; the view is whatever setConvertView
            // supplied, so the caller must pass the view that is showing that row.
            bindView(convertView, data.get(index));
        }
    }

    private void bindView(View row, HashMap<String, Object> item) {
        // Loops over to.length, so from needs at least as many keys, and each id in to must be a
        // TextView inside the row.
        for (int i = 0; i < to.length; i++) {
            TextView view = (TextView) row.findViewById(to[i]);
            Object value = item.get(from[i]);
            if (value instanceof PriceInfo) {
                // A PriceInfo value sets both the text and the color; other values show their
                // toString, and null shows an empty string.
                view.setText(((PriceInfo) value).getPrice());
                view.setTextColor(((PriceInfo) value).getColor());
            } else {
                view.setText(value == null ? "" : value.toString());
            }
        }
    }
}
