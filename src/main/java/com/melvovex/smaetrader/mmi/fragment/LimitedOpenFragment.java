/*
 * Shows a limit-order screen for one goods code passed in the fragment arguments. It checks the
 * entered limit, stop-loss and take-profit prices against bounds that IndicatorUtil computes from
 * the goods' latest and ask prices, then sends the order as a JSON request. initViews reads the
 * arguments, fills the quote views, gives the three price editors a step taken from the quote's
 * decimals, then binds listeners and the validity spinner. The spinner listener keeps the deadline
 * field matched to the chosen label, and submitOrder reads it. Pushed prices refresh the quote
 * colours and the limit notice, and a broadcast reply updates account margins and the goods' order
 * list.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountData;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.OrderData;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.ctrl.MuchEditText;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.IndicatorUtil;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitedOpenFragment extends BaseTradeFragment {
	MuchEditText stopLossEdit, takeProfitEdit, priceEdit;
	
	private TextView priceNoticeView, slNoticeView, tpNoticeView;
	private TextView titleView, latestPriceView, latestPriceTailView,
			askPriceView, askPriceTailView;

	/**
	 * Taken from the GOODSCODE argument and used as the key for every lookup in the application's
	 * code map in this class.
	 */
	String goodsCode;
	/**
	 * Holds a validityLabels key ("1", "2" or "3") for the chosen spinner item, or null when
	 * nothing is selected; it is sent as Deadline and used to label the confirmation summary.
	 */
	String deadline;
	private Button backButton;
	private Button buyButton;
	private Button saleButton;
	/**
	 * Lot count parsed from the GOODSQTY argument string; it is shown in the title and sent as Qty
	 * through String.valueOf, so a count of 2 is sent as "2.0".
	 */
	private double quantity;
	private String goodsName;
	private Spinner validitySpinner;
	/**
	 * Spinner labels in display order; the listener indexes this list with the spinner position,
	 * so it must stay in the same order as the adapter built from it.
	 */
	List<String> validityOptions = new ArrayList<String>();
	/**
	 * Maps the deadline keys "1", "2" and "3" to the day, week and always labels; it is built
	 * first in initViews because the spinner setup, its listener and submitOrder all look labels
	 * up here.
	 */
	private HashMap<String, String> validityLabels;
	
    public static LimitedOpenFragment createInstance(){
    	return new LimitedOpenFragment();
    }
	/**
	 * Attaches the shared click listener to all three buttons, and a spinner listener that turns
	 * the selected label back into its deadline key.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		buyButton.setOnClickListener(clickListener);
		saleButton.setOnClickListener(clickListener);
		validitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reset first, so that a label with no matching key leaves deadline null rather
				// than keeping the previous choice.
				deadline = null;
				String item = validityOptions.get(position);
				// Reverse lookup: scans the label map for the key whose label equals the chosen
				// text, so the week label yields "2".
				for (String key:validityLabels.keySet()){
					if (validityLabels.get(key).equals(item)){
						deadline = key;
						break;
					}
				}
				validitySpinner.requestFocus();			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				deadline = null;
			}});
		
	}

	/**
	 * Day is always offered; week and always are added only when their global flags equal "1". The
	 * default deadline from settings is turned into its label and selected. If that label is not
	 * among the offered options, such as week while the week flag is off, index stays 0 and day is
	 * selected.
	 */
	private void setupValiditySpinner() {
		validityOptions.clear();
		validityOptions.add(getResources().getString(R.string.trade_day));
		if (GlobalApplication.getInstance().getWeekValidFlag().equals("1"))
			validityOptions.add(getResources().getString(R.string.trade_week));
		if (GlobalApplication.getInstance().getAlwaysValidFlag().equals("1"))
			validityOptions.add(getResources().getString(R.string.trade_always));
		ArrayAdapter<String> dataAdapter;
		dataAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.muchinfo_simple_spinner_item, validityOptions);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		validitySpinner.setAdapter(dataAdapter);
		
		int validityTypeValue = GlobalApplication.getInstance().getSettings().getDefaultDeadline();
		String defaultOption = validityLabels.get(String.valueOf(validityTypeValue));
		int index = 0;
		for (int i=0;i<validityOptions.size();i++){
			if (validityOptions.get(i).equals(defaultOption)){
				index = i;
				break;
			}
		}
		validitySpinner.setSelection(index);
	}
	/**
	 * Order matters here: the label map is built first, and bindListeners runs before
	 * setupValiditySpinner, so the spinner listener is in place when the default selection is set.
	 * A missing goods code or an unknown goods finishes the activity and returns before any
	 * listener is bound.
	 */
	private void initViews(View view) {
		validityLabels = new HashMap<String, String>();
		validityLabels.put("1",  getResources().getString(R.string.trade_day));
		validityLabels.put("2", getResources().getString(R.string.trade_week));
		validityLabels.put("3", getResources().getString(R.string.trade_always));
		priceNoticeView = (TextView) view.findViewById(R.id.xjjc_price_notice);
		slNoticeView = (TextView) view.findViewById(R.id.xjjc_sl_notice);
		tpNoticeView = (TextView) view.findViewById(R.id.xjjc_tp_notice);
		
		titleView = (TextView) view.findViewById(R.id.xjjc_item1);
		latestPriceView = (TextView) view.findViewById(R.id.xjjc_item4);
		latestPriceTailView = (TextView) view.findViewById(R.id.xjjc_item5);
		askPriceView = (TextView) view.findViewById(R.id.xjjc_item6);
		askPriceTailView = (TextView) view.findViewById(R.id.xjjc_item7);
		
		backButton = (Button) view.findViewById(R.id.xjjc_back);
		buyButton = (Button) view.findViewById(R.id.xjjc_buy);
		saleButton = (Button) view.findViewById(R.id.xjjc_sale);

		stopLossEdit = (MuchEditText) view.findViewById(R.id.xjjc_edit1);
		takeProfitEdit = (MuchEditText) view.findViewById(R.id.xjjc_edit2);
		priceEdit = (MuchEditText) view.findViewById(R.id.xjjc_edit3);

		stopLossEdit.setOnFocusChangeListener(focusListener);
		takeProfitEdit.setOnFocusChangeListener(focusListener);

		Bundle bundle = getArguments();
		goodsCode = bundle.getString("GOODSCODE");
		if (goodsCode == null) {
			finishActivity();
			return;
		}
		
		quantity = NumberUtils.toDouble(bundle.getString("GOODSQTY"));
		GoodsInfo goods = GlobalApplication.getInstance().getCodeMap()
				.get(goodsCode);
		if (goods == null) {
			finishActivity();
			return;
		}
		goodsName = goods.getName();
		
		String quote = goods.getLatestPrice();
		String askQuote = goods.getAskPrice();
		// The quote is split into a head and its last two characters, so "1234.56" shows "1234."
		// and "56" in separate views; refreshQuote rebuilds the old value by joining the two texts
		// again.
		latestPriceView.setText(quote.substring(0, quote.length() - 2));
		latestPriceTailView.setText(quote.substring(quote.length() - 2));
		askPriceView.setText(askQuote.substring(0, askQuote.length() - 2));
		askPriceTailView.setText(askQuote.substring(askQuote.length() - 2));	
		String middleStr = String.format("%s %s手", goodsName, String.valueOf(quantity));
		titleView.setText(middleStr);
		
		// Smallest price step, derived from the number of decimals of the quote
		double ref = 1;
		String spec = "0.";
		// For "1234.56" the fraction part "56" has two digits, so one zero is added and spec
		// becomes "0.01"; a quote with no dot leaves the step at 1.
		String[] point_str = quote.split("\\.");
		if (point_str != null && point_str.length == 2 && point_str[1] != null) {
			for (int i = 0; i < (point_str[1].length() - 1); i++) {
				spec += "0";
			}
			spec = spec + "1";

			ref = NumberUtils.toDouble(spec);
		}

		// All three editors get the same 1000000000 and 0 arguments plus the price step; the price
		// editor's handler below compares against that same 1000000000.
		stopLossEdit.setup("", 1000000000, 0, ref);
		takeProfitEdit.setup("", 1000000000, 0, ref);
		priceEdit.setup("", 1000000000, 0, ref);
		// When the editor reports a decimal value equal to 1000000000, the text is replaced by the
		// editor's maximum minus one price step. The step is recomputed from the goods' current
		// latest price in the same way as above, so with step 0.01 the text becomes getMax() -
		// 0.01.
		priceEdit.setInvalidInputHandler(new MuchEditText.InputHandler() {
			@Override
			public void handleInput(float new_value, float decimal,
					boolean isMax, boolean busy) {
				double refPrice = 0.0;
				String weiStr = "0.";
				String priceStr = null;
				GoodsInfo goods = GlobalApplication.getInstance().getCodeMap()
						.get(goodsCode);
				priceStr = goods.getLatestPrice();
				String[] point_str = priceStr.split("\\.");
				if (point_str != null && point_str.length == 2
						&& point_str[1] != null) {
					for (int i = 0; i < (point_str[1].length() - 1); i++) {
						weiStr += "0";
					}
					weiStr = weiStr + "1";
					refPrice = NumberUtils.toDouble(weiStr);
				}
				if (1000000000 == decimal)
					priceEdit.setText(priceEdit.getMax() - refPrice + "");
			}
		});

		validitySpinner = (Spinner) view.findViewById(R.id.xjjc_Spinner1);

		bindListeners();
		
		setupValiditySpinner();

		// Shows the allowed limit range straight away; refreshQuote calls this again on every
		// price push for this goods.
		updatePriceNotice(goods);
	}
	/**
	 * The upper bound comes from the ask price and the lower bound from the latest price. Both go
	 * through IndicatorUtil with the goods' price mode, limit range and price unit, and are
	 * formatted to the goods' decimal places.
	 */
	private void updatePriceNotice(GoodsInfo goods){
		if (priceNoticeView != null){
			double limitPriceMax = IndicatorUtil.limitUpperPrice(goods.getPriceMode(), NumberUtils.toDouble(goods.getAskPrice()), goods.getLimitRange(), goods.getPriceUnit());
			double limitPriceMin = IndicatorUtil.limitLowerPrice(goods.getPriceMode(), NumberUtils.toDouble(goods.getLatestPrice()), goods.getLimitRange(), goods.getPriceUnit());
			NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
			String note = String.format("限价应>=%s，或<=%s", nf.format(limitPriceMax), nf.format(limitPriceMin));
			priceNoticeView.setText(note);
		}
	}
	/**
	 * Recomputes a notice only when the stop-loss or take-profit editor loses focus. An empty
	 * field counts as 0, and a value of 0 or less clears the notice instead of showing bounds. The
	 * bounds use the text the price editor holds at that moment.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (view == stopLossEdit && !hasFocus){
				double value;
				GoodsInfo goods = GlobalApplication.getInstance().getCodeMap()
						.get(goodsCode);
				String slStr = stopLossEdit.getText().toString();
				if (TextUtils.isEmpty(slStr))
					slStr = "0";
				value = NumberUtils.toDouble(slStr);
				if (value > 0){
					updateSlNotice(priceEdit.getText().toString(), goods);
				}
				else if (slNoticeView != null)
					slNoticeView.setText("");
			}
			else if (view == takeProfitEdit && !hasFocus){
				double value;
				GoodsInfo goods = GlobalApplication.getInstance().getCodeMap()
						.get(goodsCode);
				String tpStr = takeProfitEdit.getText().toString();
				if (TextUtils.isEmpty(tpStr))
					tpStr = "0";
				value = NumberUtils.toDouble(tpStr);
				if (value > 0){
					updateTpNotice(priceEdit.getText().toString(), goods);
				}
				else if (tpNoticeView != null)
					tpNoticeView.setText("");
			}
		}
	};
	/**
	 * Stop-loss bounds derived from the limit price, with the buy bound shown first and then the
	 * sell bound. The click listener rejects a buy stop-loss above the first and a sell stop-loss
	 * below the second.
	 */
	private void updateSlNotice(String priceStr, GoodsInfo goods){
		if (slNoticeView != null){
			double buyLockPrice = IndicatorUtil.buyStopLossPrice(goods.getPriceMode(), NumberUtils.toDouble(priceStr), goods.getStopLossRange(), goods.getBidSpread(), goods.getAskSpread(), goods.getPriceUnit());
			double sellLockPrice = IndicatorUtil.sellStopLossPrice(goods.getPriceMode(), NumberUtils.toDouble(priceStr), goods.getStopLossRange(), goods.getBidSpread(), goods.getAskSpread(), goods.getPriceUnit());
			NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
			String note1 = String.format("买：< %s；卖：> %s", nf.format(buyLockPrice), nf.format(sellLockPrice));
			slNoticeView.setText(note1);
		}
	}
	/**
	 * Take-profit bounds derived from the limit price, with the buy bound shown first and then the
	 * sell bound. The click listener rejects a buy take-profit below the first and a sell
	 * take-profit above the second.
	 */
	private void updateTpNotice(String priceStr, GoodsInfo goods){
		if (tpNoticeView != null){
			double buyProfitPrice = IndicatorUtil.buyTakeProfitPrice(goods.getPriceMode(), NumberUtils.toDouble(priceStr), goods.getTakeProfitRange(), goods.getPriceUnit());
			double sellProfitPrice = IndicatorUtil.sellTakeProfitPrice(goods.getPriceMode(), NumberUtils.toDouble(priceStr), goods.getTakeProfitRange(), goods.getPriceUnit());
			NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
			String note = String.format("买：> %s；卖：< %s", nf.format(buyProfitPrice), nf.format(sellProfitPrice));
			tpNoticeView.setText(note);
		}
	}
	/**
	 * Shared by back, buy and sell. Every click, back included, returns early when the price
	 * editor reports invalid. Buy and sell clicks are then checked against the bounds below, and
	 * any failure shows a dialog and returns before submitOrder.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (priceEdit.getValidate() == false) {
				return;
			}
			
			GoodsInfo goods = GlobalApplication.getInstance().getCodeMap()
					.get(goodsCode);
			double priceValue = NumberUtils.toDouble(priceEdit
					.getText().toString());
			String stopLossStr = stopLossEdit.getText().toString();
			String takeProfitStr = takeProfitEdit.getText().toString();
			double latestPriceInfo = NumberUtils.toDouble(goods.getLatestPrice());
			double askPriceInfo = NumberUtils.toDouble(goods.getAskPrice());
			boolean isValid = true;
			// A buy limit must be at or below the lower limit bound taken from the latest price.
			// It must also reach the resistance lower bound taken from the ask price.
			if (view == buyButton){
				double limitPriceMin = IndicatorUtil.limitLowerPrice(goods.getPriceMode(), latestPriceInfo, goods.getLimitRange(), goods.getPriceUnit());
				if (priceValue > limitPriceMin){
					isValid = false;
				}
				else{
					double resistancePriceMin = IndicatorUtil.resistanceLowerPrice(goods.getPriceMode(), askPriceInfo, goods.getResistanceRange(), goods.getPriceUnit());
					if (priceValue < resistancePriceMin){
						isValid = false;
					}
				}
				if (!isValid){
					// The upper bound from the ask price is computed here only so that the dialog
					// can show the full allowed range.
					double limitPriceMax = IndicatorUtil.limitUpperPrice(goods.getPriceMode(), askPriceInfo, goods.getLimitRange(), goods.getPriceUnit());
					NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
					String note = String.format("限价不满足要求：买入限价应>=%s，或<=%s", nf.format(limitPriceMax), nf.format(limitPriceMin));
					showDialog(getActivity(), R.string.xianjiajiancang, note);
					return;
				}
				else if (stopLossStr.length() > 0 && NumberUtils.toDouble(stopLossStr) > 0){
					double stopLossValue = NumberUtils.toDouble(stopLossStr);
					double lockPriceMax = IndicatorUtil.buyStopLossPrice(goods.getPriceMode(), priceValue, goods.getStopLossRange(), goods.getBidSpread(), goods.getAskSpread(), goods.getPriceUnit());
					if (stopLossValue > lockPriceMax){
						NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
						String msg = String.format("止损价不满足要求：买入止损价应<=%s", nf.format(lockPriceMax));
						showDialog(getActivity(), R.string.xianjiajiancang, msg);
						return;
					}
				}
				// Reached only when the limit price passed, because the invalid branch returns; a
				// buy take-profit below the computed bound is rejected.
				if (takeProfitStr.length() > 0 && NumberUtils.toDouble(takeProfitStr) > 0){
					double takeProfitValue = NumberUtils.toDouble(takeProfitStr);
					double profitPriceMin = IndicatorUtil.buyTakeProfitPrice(goods.getPriceMode(), priceValue, goods.getTakeProfitRange(), goods.getPriceUnit());
					if (takeProfitValue < profitPriceMin){
						NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
						String msg = String.format("盈利价不满足要求：买入止盈价应>=%s", nf.format(profitPriceMin));
						showDialog(getActivity(), R.string.xianjiajiancang, msg);
						return;
					}
				}
			}
			else if (view == saleButton){
				// A sell limit must be at or above the upper limit bound from the ask price, and
				// at or below the resistance upper bound, also taken from the ask price.
				double limitPriceMax = IndicatorUtil.limitUpperPrice(goods.getPriceMode(), askPriceInfo, goods.getLimitRange(), goods.getPriceUnit());
				if (priceValue < limitPriceMax){
					isValid = false;
				}
				else{
					double resistancePriceMax = IndicatorUtil.resistanceUpperPrice(goods.getPriceMode(), askPriceInfo, goods.getResistanceRange(), goods.getPriceUnit());
					if (priceValue > resistancePriceMax){
						isValid = false;
					}
				}
				if (!isValid){
					// The lower bound from the latest price is computed only to complete the range
					// shown in the dialog.
					double limitPriceMin = IndicatorUtil.limitLowerPrice(goods.getPriceMode(), latestPriceInfo, goods.getLimitRange(), goods.getPriceUnit());
					NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
					String note = String.format("限价不满足要求：卖出限价应>=%s，或<=%s", nf.format(limitPriceMax), nf.format(limitPriceMin));
					showDialog(getActivity(), R.string.xianjiajiancang, note);
					return;
				}
				else if (stopLossStr.length() > 0 && NumberUtils.toDouble(stopLossStr) > 0){
					// A sell stop-loss below the computed bound is rejected.
					double stopLossValue = NumberUtils.toDouble(stopLossStr);
					double lockPriceMin = IndicatorUtil.sellStopLossPrice(goods.getPriceMode(), priceValue, goods.getStopLossRange(), goods.getBidSpread(), goods.getAskSpread(), goods.getPriceUnit());
					if (stopLossValue < lockPriceMin){
						NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
						String msg = String.format("止损价不满足要求：卖出止损价应>=%s", nf.format(lockPriceMin));
						showDialog(getActivity(), R.string.xianjiajiancang, msg);
						return;
					}
				}
				if (takeProfitStr.length() > 0 && NumberUtils.toDouble(takeProfitStr) > 0){
					// A sell take-profit above the computed bound is rejected.
					double takeProfitValue = NumberUtils.toDouble(takeProfitStr);
					double profitPriceMax = IndicatorUtil.sellTakeProfitPrice(goods.getPriceMode(), priceValue, goods.getTakeProfitRange(), goods.getPriceUnit());
					if (takeProfitValue > profitPriceMax){
						NumberFormat nf = TradeUtils.getNumberFormat(goods.getDecimalPlaces());
						String msg = String.format("盈利价不满足要求：卖出止盈价应<=%s", nf.format(profitPriceMax));
						showDialog(getActivity(), R.string.xianjiajiancang, msg);
						return;
					}
				}
			}
			
			// Reached only after every check passes; buy sends "1" and sell sends "2" as
			// BuyOrSell.
			switch (view.getId()) {
			case R.id.xjjc_back:
				finishActivity();
				break;
			case R.id.xjjc_buy:
				submitOrder("1");
				break;
			case R.id.xjjc_sale:
				submitOrder("2");
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * TradeFlag depends on which of stop-loss and take-profit are filled: neither gives "5", only
	 * take-profit gives "6", only stop-loss gives "7", and both give "8". An empty field is sent
	 * as "0". For example, stop-loss "1200" with an empty take-profit gives flag "7" and TPPrice
	 * "0". The request and a summary text are then passed to confirmAndSend with the byte 25.
	 */
	private void submitOrder(String buyOrSell){
		String mid = GlobalApplication.getInstance().getAccountNo();
		String sessionInfo = GlobalApplication.getInstance().getSessionInfo();
		String sessionUid = GlobalApplication.getInstance().getSessionUid();

		String qtyStr = String.valueOf(quantity);
		String priceStr = priceEdit.getText().toString();
		String stopLossStr = stopLossEdit.getText().toString();
		String takeProfitStr = takeProfitEdit.getText().toString();
		String tradeFlag;
		
		if (stopLossStr.length() > 0 || takeProfitStr.length() > 0) {
			if (stopLossStr.length() > 0 && takeProfitStr.length() <= 0) {
				tradeFlag = "7";
				takeProfitStr = "0";
			} else if (stopLossStr.length() <= 0 && takeProfitStr.length() > 0) {
				tradeFlag = "6";
				stopLossStr = "0";
			} else {
				tradeFlag = "8";
			}
		} else {
			tradeFlag = "5";
			stopLossStr = "0";
			takeProfitStr = "0";
		}
		
		// A JSONException is only printed, so the request goes on with whatever fields were put
		// before the failure.
		JSONObject json = new JSONObject();

		try {
			json.put("funcCode", "101");
			json.put("OperatorId", GlobalApplication.getInstance().getUid());
			json.put("Mid", mid);
			json.put("SerialNumber", TradeUtils.getSerialNumber());
			json.put("SessionInfo", sessionInfo);
			json.put("SessionUid", sessionUid);
			json.put("BuyOrSell", buyOrSell);
			json.put("ContractNo", "");
			json.put("Deadline", deadline);
			json.put("ForceToLimitServer", "1");
			json.put("GoodsCode", goodsCode);
			json.put("MixOpenQty", "0");
			json.put("OperatorType", "1");
			json.put("PtSubRange", "0");
			json.put("Qty", qtyStr);
			json.put("RelationTradeNo", "");
			json.put("SLPrice", stopLossStr);
			json.put("TPPrice", takeProfitStr);
			json.put("TradeFlag", tradeFlag);
			json.put("ExPrice", priceStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String title = "类型：限价建仓\n";
		title += String.format("\n商品：%s", goodsName);
		title += String.format("\n方向：%s", TradeUtils.getDirectionText(buyOrSell));
		title += String.format("\n数量：%s", qtyStr);
		title += String.format("\n价格：%s", priceStr);
		if (stopLossStr != "0") {
			title += String.format("\n止损价：%s", stopLossStr);
		}
		if (takeProfitStr != "0") {
			title += String.format("\n止盈价：%s", takeProfitStr);
		}
		// The validity line looks the current deadline key up in validityLabels.
		title += String.format("\n有效期：%s", this.validityLabels.get(deadline));
		confirmAndSend((byte) 25, json, title);
	}
	/**
	 * Closes the hosting activity; it is called on bad arguments, on back, and after a successful
	 * order is acknowledged.
	 */
	public void finishActivity() {
		getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.xianjia_jiancang, container,
				false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Decodes the package body as UTF-8 JSON and handles only the xjjy action. On RetCode 1 the
	 * account's margins and market value are overwritten from the reply, orders under R1 are added
	 * to their goods, and a success confirm finishes the activity. Any other code is shown as the
	 * message TradeUtils maps it to. Decoding and JSON errors are only printed.
	 */
	@Override
	public void onBroadcast(Context context, Intent intent) {

		PackageObj packageObj = intent.getParcelableExtra("BUNDLE_PACKAGE");

		try {
			String result = new String(packageObj.getBody(),"UTF-8");
			JSONObject json = new JSONObject(result);
			
			if (intent.getAction().equals("com.melvovex.smaetrader.xjjy")) {
				((BaseActivity)getActivity()).hideProgress();
				json = json.getJSONObject("MiTRRoot").getJSONObject("Root");
				int errorCode = json.getInt("RetCode");
				if (errorCode == 1) {
					AccountData account = GlobalApplication.getInstance().getPortfolio();
					String EngrossMargin = json.getString("EngrossMargin");
					String FreezeMargin = json.getString("FreezeMargin");
					String LockMargin = json.getString("LockMargin");
					String RemainMargin = json.getString("RemainMargin");
					String MarketValve = json.getString("MarketValve");

					account.setEngrossMargin(EngrossMargin);
					account.setFreezeMargin(FreezeMargin);
					account.setLockMargin(LockMargin);
					account.setRemainMargin(RemainMargin);
					account.setMarketValue(MarketValve);

					// R1 is first read as a string and its length tested, so an empty value skips
					// the array parse.
					if (json.getString("R1").length() > 0) {
						addOrders(json.getJSONArray("R1"));
					}

					String result2 = getActivity().getResources().getString(
							R.string.trade_success);
					showConfirm(getActivity(), R.string.xianjiajiancang, result2,
							new PopHandler() {
								@Override
								public void run(String text) {
									finishActivity();									
								}});
				} else {
					String result2 = TradeUtils.getErrorMessage(errorCode);
					showDialog(getActivity(), R.string.xianjiajiancang, result2);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns each R1 entry into an OrderData built from the reply's fields, and appends it to the
	 * order list of the goods named by its GoodsCode. A null array adds nothing. Fields are read
	 * with getString, so an entry missing a key throws JSONException to the caller.
	 */
	public void addOrders(JSONArray array) throws JSONException {
		if (array == null)
			return;
		HashMap<String, GoodsInfo> codeMap = GlobalApplication.getInstance()
				.getCodeMap();
		String f101_goodscode, f101_qty, f101_orderprice, f101_ordertime, f101_deadline, f101_tradeno, f101_slprice, f101_tpprice, f101_freezemargin, f101_buyorsell;
		for (int i = 0; i < array.length(); i++) {
			f101_goodscode = array.getJSONObject(i).getString("GoodsCode");
			f101_qty = array.getJSONObject(i).getString("Qty");
			f101_orderprice = array.getJSONObject(i).getString("OrderPrice");
			f101_ordertime = array.getJSONObject(i).getString("OrderTime");
			f101_deadline = array.getJSONObject(i).getString("DeadLine");
			f101_tradeno = array.getJSONObject(i).getString("TradeNo");
			f101_slprice = array.getJSONObject(i).getString("SLPrice");
			f101_tpprice = array.getJSONObject(i).getString("TPPrice");
			f101_freezemargin = array.getJSONObject(i)
					.getString("FreezeMargin");
			f101_buyorsell = array.getJSONObject(i).getString("BuyOrSell");

			GoodsInfo goods = codeMap.get(f101_goodscode);
			OrderData order = new OrderData();
			order.setQty(f101_qty);
			order.setOrderPrice(f101_orderprice);
			order.setOrderTime(f101_ordertime);
			order.setDeadline(f101_deadline);
			order.setTradeNo(f101_tradeno);
			order.setSlPrice(f101_slprice);
			order.setTpPrice(f101_tpprice);
			order.setFreezeMargin(f101_freezemargin);
			order.setBuyOrSell(f101_buyorsell);
			goods.getOrders().add(order);
		}

	}

	/**
	 * Reacts only to pushes that include this screen's goods code, and refreshes once, at the
	 * first match.
	 */
	@Override
	protected void onPricesPushed(String[] codes) {
		HashMap<String, GoodsInfo> codeMap = GlobalApplication.getInstance()
				.getCodeMap();
		for (int i = 0; i < codes.length; i++) {
			String code = codes[i];
			if (code.equals(goodsCode)){
				GoodsInfo goods = codeMap.get(code);
				refreshQuote(goods);
				break;
			}
		}
	}
	/**
	 * Colours each price by comparing it with what is currently displayed. The old value is
	 * rebuilt by joining the head and tail texts, so "1234." + "56" gives 1234.56. A new 1234.60
	 * then gets the up colour, 1234.50 the down colour, and an equal value white. The latest and
	 * ask prices are compared separately, and then the limit notice is recomputed.
	 */
	private void refreshQuote(GoodsInfo goods){
		double latestPriceValue = 0.0;
		double askPriceValue = 0.0;
		double newLatestValue = 0.0;
		double newAskValue = 0.0;
		String quote = goods.getLatestPrice();
		String askQuote = goods.getAskPrice();
		try {
			String prePrice = latestPriceView.getText().toString()
					+ latestPriceTailView.getText().toString();
			latestPriceValue = NumberUtils.toDouble(prePrice);
			String preAsk = askPriceView.getText().toString()
					+ askPriceTailView.getText().toString();
			askPriceValue = NumberUtils.toDouble(preAsk);
			newLatestValue = NumberUtils.toDouble(quote);
			newAskValue = NumberUtils.toDouble(askQuote);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int color = getActivity().getResources()
				.getColor(R.color.white);
		if (newLatestValue > latestPriceValue) {
			color = GlobalApplication.getInstance().getUpColor();
		} else if (newLatestValue < latestPriceValue) {
			color = GlobalApplication.getInstance().getDownColor();
		}
		latestPriceView.setText(quote.substring(0,
				quote.length() - 2));
		latestPriceView.setTextColor(color);
		latestPriceTailView.setText(quote.substring(
				quote.length() - 2));
		latestPriceTailView.setTextColor(color);
		
		// Reset to white before comparing the ask price, so the latest price's colour does not
		// carry over.
		color = getActivity().getResources().getColor(R.color.white);
		if (newAskValue > askPriceValue) {
			color = GlobalApplication.getInstance().getUpColor();
		} else if (newAskValue < askPriceValue) {
			color = GlobalApplication.getInstance().getDownColor();
		}
		askPriceView.setText(askQuote.substring(0,
				askQuote.length() - 2));
		askPriceView.setTextColor(color);
		askPriceTailView.setText(askQuote.substring(
				askQuote.length() - 2));
		askPriceTailView.setTextColor(color);		
	
		
		updatePriceNotice(goods);
	}
}
