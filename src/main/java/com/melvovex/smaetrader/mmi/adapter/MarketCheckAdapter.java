/*
 * SimpleAdapter that binds only from[0] to to[0] as text. from[1] is read once in the constructor
 * into selections, one Boolean per row. getView applies the stored state to the row's checkbox
 * each time the row is drawn.
 */
package com.melvovex.smaetrader.mmi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品编辑列表：from[0] 为复选框文字，from[1] 为初始选择（"true"/"false"），选择保存在 selections
 */
public class MarketCheckAdapter extends SimpleAdapter {
    public List<Boolean> selections = new ArrayList<Boolean>();
    private int checkBoxId;

    public MarketCheckAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource,
                              String[] from, int[] to) {
        super(context, data, resource, new String[] { from[0] }, to);
        checkBoxId = to[0];
        for (Map<String, Object> item : data) {
            // Boolean.valueOf gives true only for "true" in any case; a missing value becomes
            // "null", which gives false.
            selections.add(Boolean.valueOf(String.valueOf(item.get(from[1]))));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CheckBox checkBox = (CheckBox) view.findViewById(checkBoxId);
        // 由整行点击切换选择，复选框自身不接收点击
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // Re-applied on every call because row views are recycled; to change a selection, update
        // selections and redraw the list.
        checkBox.setChecked(selections.get(position));
        return view;
    }
}
