/*
 * Lets the user choose which goods to show, using a checkbox list. loadGoods builds the rows from
 * GlobalApplication's code list, with each goods name and selected flag, and passes them to a
 * MarketCheckAdapter. saveSelection writes the adapter's checked states back to each GoodsInfo,
 * stores the unchecked codes as the hidden-goods setting, and saves the settings. Both methods
 * match rows to goods by index through getGoods(i).
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.adapter.MarketCheckAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketEditFragment extends BaseFragment {
	public static MarketEditFragment newInstance() {
		MarketEditFragment fragment = new MarketEditFragment();
		return fragment;
	}
	
	/**
	 * With an empty code map no adapter is created, so the list stays empty and saveSelection
	 * later does nothing.
	 */
	private void loadGoods() {
		if (GlobalApplication.getInstance().getCodeMap().isEmpty()) return;
		
		ArrayList<HashMap<String, Object>> mListItem = new ArrayList<HashMap<String,Object>>();
		ArrayList<String> codes = GlobalApplication.getInstance().getCodeList();
		for (int i = 0; i < codes.size(); i++) {
			// Goods are fetched by index, so getGoods(i) must follow the order of getCodeList
			// for names to line up with codes.
			GoodsInfo goods = GlobalApplication.getInstance().getGoods(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("L1", goods.getName());
			// The selected flag is stored as the text "true" or "false" under L2, next to the name
			// under L1.
			map.put("L2", String.valueOf(goods.isSelected()));
			mListItem.add(map);
		}
		adapter = new MarketCheckAdapter(getActivity(), mListItem, R.layout.edit_items, new String[] { "L1", "L2" }, new int[] { R.id.mMarket_CheckBox });
		goodsList.setAdapter(adapter);
	}
	
	private void bindViews(View v) {
		goodsList = (ListView) v.findViewById(R.id.Edit_GoodsList);
		goodsList.setOnItemClickListener(new EditItemClickListener(this));
		backButton = (Button) v.findViewById(R.id.Edit_Back);
		saveButton = (Button) v.findViewById(R.id.Edit_Save);
		bindListeners();
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Unchecked codes are joined with a trailing comma; for example, checks true, false, false
	 * over codes A, B, C give "B,C,", and an all-checked list gives an empty string.
	 */
	final void saveSelection() {
		if (adapter == null) return;
		String sValue = "";
		Boolean selectValue = true;
		for (int i = 0; i < adapter.selections.size(); i++) {
			selectValue = adapter.selections.get(i);
			GoodsInfo goods = GlobalApplication.getInstance().getGoods(i);
			goods.setSelected(selectValue);
			if (!selectValue) {
				sValue += goods.getCode() + ",";
			}
		}
		
		GlobalApplication.getInstance().getSettings().setHiddenGoods(sValue);
		GlobalApplication.getInstance().saveSettings();
	}
	
	private ListView goodsList;
	private Button backButton;
	private Button saveButton;
	/**
	 * Stays null until loadGoods builds the list, and saveSelection checks for that.
	 */
	MarketCheckAdapter adapter = null;
	private View.OnClickListener clickListener = new EditClickListener(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_marketview, container, false);
		// bindViews must run before loadGoods, because loadGoods sets the adapter on goodsList.
		bindViews(v);
		loadGoods();
		return v;
	}
}
