/*
 * Shows one held position from the "DATAOBJ" parcel and lets the user place a limited-price close
 * order or cancel an existing stop-loss or take-profit order on it. onCreateView calls initViews,
 * which fills the views and sets up both spinners and the limit hints. Price pushes then refresh
 * the shown quote and the hints. The commit button either cancels through sendCloseRequest or
 * builds a new order through submitCloseOrder, which goes through confirmAndSend. The reply
 * arrives in onBroadcast, which updates account margins and the cached position items. The fields
 * tradeFlag and deadline are shared: the spinner listeners write them and both send paths read
 * them.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountData;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.PositionItem;
import com.melvovex.smaetrader.business.data.TradeData;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.ctrl.MuchEditText;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.IndicatorUtil;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitedCloseFragment extends BaseTradeFragment {
	/**
	 * Validity code "1", "2" or "3" (the keys of validityNames); only the validity spinner
	 * listener assigns it. It is sent as Deadline and also used to look up the label in the
	 * confirmation text.
	 */
	String deadline;
	TradeData tradeData;
	private Button cancelButton;
	private Button commitButton;
	private TextView goodsNameView;
	private TextView priceIntView;
	private TextView priceDecimalView;
	/**
	 * Empty for a plain limited close, "L" or "M" when the close-type spinner picks cancelling the
	 * stop-loss or take-profit order. submitCloseOrder replaces an empty value with "A", "9" or
	 * "E" according to which prices were entered.
	 */
	String tradeFlag = "";
	private TextView orderNoView;
	private TextView directionAmountView;
	private TextView holdPriceView;
	private MuchEditText slEdit;
	private MuchEditText tpEdit;
	private Spinner validitySpinner;
	private Spinner closeTypeSpinner;
	/**
	 * Backing lists for the two spinners; they are cleared and rebuilt each time their spinner is
	 * initialised, so positions in them match spinner positions.
	 */
	List<String> closeTypeItems = new ArrayList<String>();
	List<String> validityItems = new ArrayList<String>();

	private TextView slNoticeView;
	private TextView tpNoticeView;

	/**
	 * Maps validity code to its display label. The validity listener searches it in reverse, label
	 * to code, so the three labels must be distinct strings.
	 */
	private HashMap<String, String> validityNames;

	/**
	 * Order number of the held position; sent as RelationTradeNo by both request builders and as
	 * ContractNo by submitCloseOrder.
	 */
	private String relationTradeNo = "";

	public static LimitedCloseFragment newInstance() {
		return new LimitedCloseFragment();
	}

	private void bindButtonListeners() {
		cancelButton.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
	}

	/* deadline,有效期; 1 当日有效 2 当周有效 3 永久有效 */
	private void initValiditySpinner() {
		validityItems.clear();
		validityItems.add(this.getResources().getString(R.string.trade_day));
		if (GlobalApplication.getInstance().getWeekValidFlag().equals("1")) {
			validityItems.add(this.getResources().getString(R.string.trade_week));
		}
		if (!GlobalApplication.getInstance().getAlwaysValidFlag().equals("0")) {
			validityItems.add(this.getResources().getString(R.string.trade_always));
		}
		ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.muchinfo_simple_spinner_item, validityItems);
		spinAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		validitySpinner.setAdapter(spinAdapter);
		validitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Reverse lookup from the chosen label to its code. If no label matches, the field
				// keeps its previous value.
				String str = validityItems.get(position);
				Iterator<String> iter = validityNames.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (str.equals(validityNames.get(key))) {
						deadline = key;
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// This local shadows the field and is only used to pick the initial row; the field itself
		// is assigned in the listener above.
		String deadline = tradeData.getDeadline();
		if (deadline.length() <= 0) {
			deadline = String.valueOf(GlobalApplication.getInstance()
					.getSettings().getDefaultDeadline());
		}

		// Example: the default code is "2" but the week flag is off. "Week" is then not in
		// validityItems, no row matches, and selection stays 0, the day option. An unknown code
		// gives null here with the same result.
		String expectValues = validityNames.get(deadline);
		int selection = 0;
		for (int i = 0; i < validityItems.size(); i++) {
			if (validityItems.get(i).equals(expectValues)) {
				selection = i;
				break;
			}
		}
		validitySpinner.setSelection(selection);
	}

	/* 平仓方式 */
	private void initCloseTypeSpinner() {
		closeTypeItems.clear();
		closeTypeItems
				.add(this.getResources().getString(R.string.sale_byLimitedPrice));
		if (tradeData.getSlOrderNo().length() > 0) {
			closeTypeItems.add(this.getResources().getString(
					R.string.cancle_sl_close));
		}
		if (tradeData.getTpOrderNo().length() > 0) {
			closeTypeItems.add(this.getResources().getString(
					R.string.cancle_tp_close));
		}
		ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.muchinfo_simple_spinner_item, closeTypeItems);
		spinAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		closeTypeSpinner.setAdapter(spinAdapter);
		closeTypeSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Reset first so that switching back to the limited-close item clears an
						// earlier "L" or "M".
						tradeFlag = "";
						String str = closeTypeItems.get(position);
						String stopLossStr = LimitedCloseFragment.this
								.getResources().getString(
										R.string.cancle_sl_close);
						String stopProfitStr = LimitedCloseFragment.this
								.getResources().getString(
										R.string.cancle_tp_close);
						if (str.equals(stopLossStr)) {
							tradeFlag = "L";
						} else if (str.equals(stopProfitStr)) {
							tradeFlag = "M";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	/**
	 * Shows the bound a new stop-loss price must respect, computed by IndicatorUtil from the
	 * current ask, bid, price unit, spread and stop-loss range of the goods. It is formatted with
	 * the precision of the latest price.
	 */
	private void updateStopLossNotice() {
		if (slNoticeView != null) {
			GoodsInfo gi = GlobalApplication.getInstance().getCodeMap()
					.get(tradeData.getGoodsCode());
			NumberFormat format = TradeUtils.getPriceFormat(gi.getLatestPrice());
			// The close goes in the opposite direction to the holding: a buy ("b") position is
			// closed by selling ("s"), and vice versa.
			String direction;
			if (tradeData.getDirection().equalsIgnoreCase("b")) {
				direction = "s";
			} else {
				direction = "b";
			}
			double stopLoss = IndicatorUtil.calcStopLossLimit(direction,
					gi.getPriceUnit(),
					NumberUtils.parseDouble(gi.getAskPrice()),
					NumberUtils.parseDouble(gi.getBidPrice()), gi.getStopLossRange(),
					gi.getSpread());
			String result;
			// The stop-loss of a buy-close must lie above the computed bound and that of a
			// sell-close below it; the take-profit hint below uses the opposite signs.
			if (direction.equalsIgnoreCase("b")) {
				// 买平仓
				result = String.format("> %s", format.format(stopLoss));
			} else {
				// 卖平仓
				result = String.format("< %s", format.format(stopLoss));
			}
			slNoticeView.setText(result);
		}
	}

	/**
	 * Same steps as updateStopLossNotice, but it uses the take-profit range and
	 * calcTakeProfitLimit and writes into tpNoticeView.
	 */
	private void updateTakeProfitNotice() {
		if (tpNoticeView != null) {
			GoodsInfo gi = GlobalApplication.getInstance().getCodeMap()
					.get(tradeData.getGoodsCode());
			NumberFormat format = TradeUtils.getPriceFormat(gi.getLatestPrice());
			String direction;
			if (tradeData.getDirection().equalsIgnoreCase("b")) {
				direction = "s";
			} else {
				direction = "b";
			}
			double takeProfit = IndicatorUtil.calcTakeProfitLimit(direction,
					gi.getPriceUnit(),
					NumberUtils.parseDouble(gi.getAskPrice()),
					NumberUtils.parseDouble(gi.getBidPrice()), gi.getTakeProfitRange(),
					gi.getSpread());
			String result;
			if (direction.equalsIgnoreCase("b")) {
				// 买平仓
				result = String.format("< %s", format.format(takeProfit));
			} else {
				// 卖平仓
				result = String.format("> %s", format.format(takeProfit));
			}
			tpNoticeView.setText(result);
		}
	}

	/**
	 * The order matters here. validityNames and tradeData must be set before initValiditySpinner,
	 * initCloseTypeSpinner and the notice updates run, because all of them read these fields.
	 */
	private void initViews(View v) {
		validityNames = new HashMap<String, String>();
		validityNames.put("1", getResources().getString(R.string.trade_day));
		validityNames.put("2", getResources().getString(R.string.trade_week));
		validityNames.put("3", getResources().getString(R.string.trade_always));

		cancelButton = (Button) v.findViewById(R.id.xjpc_cancel);
		commitButton = (Button) v.findViewById(R.id.xjpc_commit);

		slEdit = (MuchEditText) v.findViewById(R.id.xjpc_edit1);
		tpEdit = (MuchEditText) v.findViewById(R.id.xjpc_edit2);
		orderNoView = (TextView) v.findViewById(R.id.xjpc_item2);

		directionAmountView = (TextView) v.findViewById(R.id.xjpc_item3);
		holdPriceView = (TextView) v.findViewById(R.id.xjpc_item6);
		goodsNameView = (TextView) v.findViewById(R.id.xjpc_item1);
		priceIntView = (TextView) v.findViewById(R.id.xjpc_item4);
		priceDecimalView = (TextView) v.findViewById(R.id.xjpc_item5);

		validitySpinner = (Spinner) v.findViewById(R.id.xjpc_Spinner1);
		closeTypeSpinner = (Spinner) v.findViewById(R.id.xjpc_Spinner2);
		slNoticeView = (TextView) v.findViewById(R.id.xjpc_sl_notice);
		tpNoticeView = (TextView) v.findViewById(R.id.xjpc_tp_notice);

		bindButtonListeners();

		// The position to close comes from the hosting activity's intent extras under "DATAOBJ".
		tradeData = (TradeData) getActivity().getIntent().getExtras()
				.getParcelable("DATAOBJ");
		String priceStr = "";
		relationTradeNo = tradeData.getOrderNo();

		// 初始化UI信息
		String direction = "";
		// A buy position shows the bid price and a sell position the ask, the price the closing
		// trade would meet. onPricesPushed chooses the same side.
		if (tradeData.getDirection().equalsIgnoreCase("b")) {
			direction = this.getResources().getString(R.string.buy_direction);
			priceStr = tradeData.getBidPrice();
		} else if (tradeData.getDirection().equalsIgnoreCase("s")) {
			direction = this.getResources().getString(R.string.sell_direction);
			priceStr = tradeData.getAskPrice();
		}
		goodsNameView.setText(tradeData.getGoodsName());
		// The price is split into everything but its last two characters and those two characters,
		// e.g. "1234.56" becomes "1234." and "56". updatePriceColor joins them again to recover
		// the old price.
		priceIntView.setText(priceStr.substring(0, priceStr.length() - 2));
		priceDecimalView.setText(priceStr.substring(priceStr.length() - 2));

		orderNoView.setText(String.format("单号 %s", relationTradeNo));
		directionAmountView.setText(String.format("%s%s手", direction,
				tradeData.getVolume()));
		holdPriceView.setText(String.format("持仓价%s", tradeData.getHoldPrice()));
		// The editor step is one unit in the last decimal place of the shown price. "1234.56"
		// splits into "56", giving "0.0" plus "1" = 0.01; a price without exactly one dot gives a
		// step of 1.
		final double step;
		String[] ss = priceStr.split("\\.");
		if (ss != null && ss.length == 2 && ss[1] != null) {
			String temp = "0.";
			for (int i = 0; i < ss[1].length() - 1; i++) {
				temp += "0";
			}
			temp += "1";
			step = NumberUtils.parseDouble(temp);
		} else {
			step = 1;
		}

		final String stopLoss = tradeData.getSlPrice();
		String stopProfit = tradeData.getTpPrice();
		// Both editors start from the position's existing stop-loss and take-profit prices and are
		// bounded between 0.0 and 1e9.
		slEdit.setup(stopLoss, 1e9, 0.0, step);
		tpEdit.setup(stopProfit, 1e9, 0.0, step);

		initValiditySpinner();
		initCloseTypeSpinner();
		updateStopLossNotice();
		updateTakeProfitNotice();
	}

	/**
	 * Cancels an existing stop-loss or take-profit order. spcode is that order's number and goes
	 * out as ContractNo, with zero prices and quantity and tradeFlag "L" or "M". Unlike
	 * submitCloseOrder, it builds the packet header itself and sends it straight away, with no
	 * confirmation step.
	 */
	private void sendCloseRequest(String spcode) {
		int protocolNo = GlobalApplication.getInstance().getClientId();
		int moduleNo = GlobalApplication.getInstance().getClientIdAuth();
		String mid = GlobalApplication.getInstance().getAccountNo();
		String sessionInfo = GlobalApplication.getInstance().getSessionInfo();
		String sessionUid = GlobalApplication.getInstance().getSessionUid();
		PackageObj obj = new PackageObj();
		// Header framing: start flag 0xFF, end flag 0xEE, function type 0x19 and function code
		// 101. The type byte matches the one submitCloseOrder passes to confirmAndSend.
		obj.setStartFlag((byte) 0xFF);
		obj.setVersion((short) 10);
		obj.setClientId(protocolNo);
		obj.setMessageFlag((byte) 1);
		obj.setSequence(TradeUtils.getSequence());
		obj.setFunctionType((byte) 0x19);
		obj.setFunctionCode((short) 101);
		obj.setClientIdAuth(moduleNo);
		obj.setReserved((byte) 0);
		JSONObject json = new JSONObject();
		JSONObject miTrRoot = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			root.put("funcCode", "101");
			root.put("OperatorId", GlobalApplication.getInstance().getUid());
			root.put("Mid", mid);
			root.put("SerialNumber", TradeUtils.getSerialNumber());
			root.put("SessionInfo", sessionInfo);
			root.put("SessionUid", sessionUid);
			root.put("BuyOrSell", "");
			root.put("ContractNo", spcode);
			root.put("Deadline", "");
			root.put("ForceToLimitServer", "1");
			root.put("GoodsCode", "");
			root.put("MixOpenQty", "0");
			root.put("OperatorType", "1");
			root.put("PtSubRange", "0");
			root.put("Qty", "0");
			root.put("RelationTradeNo", relationTradeNo);
			root.put("SLPrice", "0");
			root.put("TPPrice", "0");
			root.put("TradeFlag", tradeFlag);
			root.put("ExPrice", "0");
			miTrRoot.put("Root", root);
			json.put("MiTRRoot", miTrRoot);
			// The body is UTF-8 JSON of the form MiTRRoot.Root. If building it throws, the
			// exception is only printed and the packet is still sent without a body.
			byte[] bytesData = json.toString().getBytes("UTF-8");
			obj.setBody(bytesData);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		obj.setChecksum((short) 0);
		obj.setEndFlag((byte) 0xEE);
		// The progress dialog is shown before sending. onBroadcast hides it when the reply
		// arrives, and the catch below hides it when the send throws.
		try {
			((BaseActivity) getActivity()).showProgress(getString(
					R.string.socket_proc));
			ConnectionManager.getInstance().send(obj);
		} catch (Exception e) {
			e.printStackTrace();
			((BaseActivity) getActivity()).hideProgress();
			showLinkError();
		}
	}

	/**
	 * Applies the orders returned in a reply to the cached positions in the global code map. Each
	 * order finds the position whose TradeNo equals its RelationNo and stops at the first match.
	 * Flags "L" and "M" clear whichever of the stop-loss or take-profit order matches; any other
	 * flag records the new order.
	 */
	private void updateRelatedOrders(JSONArray orders, String flag)
			throws JSONException {
		if (orders != null) {
			HashMap<String, GoodsInfo> codeMap = GlobalApplication.getInstance()
					.getCodeMap();
			for (int j = 0; j < orders.length(); j++) {
				String deadline = orders.getJSONObject(j).getString("DeadLine");
				String goodsCode = orders.getJSONObject(j).getString("GoodsCode");
				String orderNo = orders.getJSONObject(j).getString("TradeNo");
				double slPrice = orders.getJSONObject(j).optDouble("SLPrice", 0.0);
				double tpPrice = orders.getJSONObject(j).optDouble("TPPrice", 0.0);
				String relationNo = orders.getJSONObject(j).getString("RelationNo");
				ArrayList<PositionItem> positions = codeMap.get(goodsCode).getPositions();
				Iterator<PositionItem> iterator = positions.iterator();
				PositionItem item;
				while (iterator.hasNext()) {
					item = iterator.next();
					if (item.getTradeNo().equals(relationNo)) {
						// Example: cancelling order "77" that is the position's stop-loss order
						// empties its stop-loss number and sets its price to 0.0. If the
						// take-profit number is also empty, the deadline is cleared too.
						if (flag.equals("L") || flag.equals("M")) {
							if (item.getSlOrderNo().equals(orderNo)) {
								item.setSlOrderNo("");
								item.setSlPrice(0.0);
							} else if (item.getTpOrderNo().equals(orderNo)) {
								item.setTpOrderNo("");
								item.setTpPrice(0.0);
							}
							if (!(item.getSlOrderNo().length() > 0)
									&& !(item.getTpOrderNo().length() > 0)) {
								item.setDeadline("");
							}
						} else {
							// A positive SLPrice takes precedence, so an order carrying both
							// prices is stored as the stop-loss order; with neither price above
							// zero the item is left unchanged.
							if (slPrice > 0.0) {
								item.setSlOrderNo(orderNo);
								item.setSlPrice(slPrice);
								item.setDeadline(deadline);
							} else if (tpPrice > 0.0) {
								item.setTpOrderNo(orderNo);
								item.setTpPrice(tpPrice);
								item.setDeadline(deadline);
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds a new limited close order; spcode is the closing direction "s" or "b". In "L" or "M"
	 * mode the entered prices are sent as typed. Otherwise the filled fields choose the flag: only
	 * stop-loss gives "A", only take-profit gives "9", both give "E", and neither shows an input
	 * prompt and returns without sending.
	 */
	private void submitCloseOrder(String spcode) {
		String qty = tradeData.getVolume();
		String slPrice = slEdit.getText().toString(), exPrice = "";
		String tpPrice = tpEdit.getText().toString();
		if (tradeFlag.equals("L") || tradeFlag.equals("M")) {
			// 平止损或平止盈，此情况tradeFlag不变
		} else {
			if (slPrice.length() <= 0 && tpPrice.length() <= 0) {
				showDialog(getActivity(), R.string.sale_byLimitedPrice,
						R.string.MSG_INPUT_SY);
				return;
			} else if (slPrice.length() > 0 && tpPrice.length() <= 0) {
				tpPrice = "0";
				tradeFlag = "A";
				// The single entered price is reformatted with the precision taken from the
				// position's bid price and repeated as ExPrice. In the "E" case ExPrice is "0" and
				// both prices are sent as typed.
				NumberFormat nf = TradeUtils.getPriceFormat(tradeData.getBidPrice());
				slPrice = nf.format(NumberUtils.parseDouble(slPrice));
				exPrice = slPrice;
			} else if (slPrice.length() <= 0 && tpPrice.length() > 0) {
				slPrice = "0";
				tradeFlag = "9";
				NumberFormat nf = TradeUtils.getPriceFormat(tradeData.getBidPrice());
				tpPrice = nf.format(NumberUtils.parseDouble(tpPrice));
				exPrice = tpPrice;
			} else {// 此时止损止盈均有值
				tradeFlag = "E";
				exPrice = "0";
			}
		}
		String mid = GlobalApplication.getInstance().getAccountNo();
		String sessionInfo = GlobalApplication.getInstance().getSessionInfo();
		String sessionUid = GlobalApplication.getInstance().getSessionUid();
		JSONObject root = new JSONObject();
		try {
			root.put("funcCode", "101");
			root.put("OperatorId", GlobalApplication.getInstance().getUid());
			root.put("Mid", mid);
			root.put("SerialNumber", TradeUtils.getSerialNumber());
			root.put("SessionInfo", sessionInfo);
			root.put("SessionUid", sessionUid);
			// BuyOrSell carries the closing direction, and ContractNo and RelationTradeNo both
			// carry the position's order number.
			root.put("BuyOrSell", spcode);
			root.put("ContractNo", relationTradeNo);
			root.put("Deadline", deadline);
			root.put("ForceToLimitServer", "1");
			root.put("GoodsCode", tradeData.getGoodsCode());
			root.put("MixOpenQty", "0");
			root.put("OperatorType", "1");
			root.put("PtSubRange", "0");
			root.put("Qty", qty);
			root.put("RelationTradeNo", relationTradeNo);
			root.put("SLPrice", slPrice);
			root.put("TPPrice", tpPrice);
			root.put("TradeFlag", tradeFlag);
			root.put("ExPrice", exPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Summary shown to the user before sending. The stop-loss or take-profit line is left out
		// when the branch above replaced that price with the "0" literal.
		String msg = "类型：限价平仓";
		msg += String.format("\n商品：%s", tradeData.getGoodsName());
		msg += String.format("\n单号：%s", relationTradeNo);
		msg += String.format("\n方向：%s", TradeUtils.getDirectionText(spcode));
		msg += String.format("\n数量：%s", qty);
		if (slPrice != "0") {
			msg += String.format("\n止损价：%s", slPrice);
		}
		if (tpPrice != "0") {
			msg += String.format("\n止盈价：%s", tpPrice);
		}
		msg += String.format("\n有效期：%s", validityNames.get(deadline));
		// The request goes out only through confirmAndSend, which receives the function type, the
		// JSON root and the summary.
		confirmAndSend((byte) 0x19, root, msg);
	}

	/**
	 * Compares the pushed price with the price shown now: up color if it rose, down color if it
	 * fell, white if it is equal or if parsing fails, since both values then stay 0.0. It then
	 * redraws the split price and refreshes both hints, because those depend on the current quote.
	 */
	private void updatePriceColor(String price) {
		double newPrice = 0.0, oldPrice = 0.0;
		try {
			oldPrice = NumberUtils.parseDouble(priceIntView.getText()
					.toString()
					+ priceDecimalView.getText().toString());
			newPrice = NumberUtils.parseDouble(price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int color = getActivity().getResources().getColor(
				R.color.white);
		if (newPrice > oldPrice) {
			color = GlobalApplication.getInstance().getUpColor();
		} else if (newPrice < oldPrice) {
			color = GlobalApplication.getInstance().getDownColor();
		}

		priceIntView.setText(price.substring(0, price.length() - 2));
		priceIntView.setTextColor(color);
		priceDecimalView.setText(price.substring(price.length() - 2));
		priceDecimalView.setTextColor(color);

		updateStopLossNotice();
		updateTakeProfitNotice();
	}

	public void closeScreen() {
		getActivity().finish();
	}

	/**
	 * Cancel finishes the activity. Commit with "L" or "M" cancels the matching existing order.
	 * Otherwise it submits a close in the direction opposite to the holding, and does nothing if
	 * that direction is neither "b" nor "s".
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xjpc_cancel:
				closeScreen();
				break;
			case R.id.xjpc_commit:
				// 撤销止损/止盈单
				if (tradeFlag.equals("L")) {
					sendCloseRequest(tradeData.getSlOrderNo());
				} else if (tradeFlag.equals("M")) {
					sendCloseRequest(tradeData.getTpOrderNo());
				} else if (tradeData.getDirection().equalsIgnoreCase("b")) {
					submitCloseOrder("s");
				} else if (tradeData.getDirection().equalsIgnoreCase("s")) {
					submitCloseOrder("b");
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xianjia_pingcang, container, false);
		initViews(v);
		return v;
	}

	@Override
	protected void onPricesPushed(String[] changedGoods) {
		HashMap<String, GoodsInfo> arr = GlobalApplication.getInstance()
				.getCodeMap();
		for (int i = 0; i < changedGoods.length; i++) {
			if (changedGoods[i].equals(tradeData.getGoodsCode())) {
				GoodsInfo gi = arr.get(tradeData.getGoodsCode());
				if (tradeData.getDirection().equalsIgnoreCase("b")) {
					// 买价
					updatePriceColor(gi.getBidPrice());
				} else if (tradeData.getDirection().equalsIgnoreCase("s")) {
					// 卖价
					updatePriceColor(gi.getAskPrice());
				}
				break;
			}
		}
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		PackageObj obj = intent.getParcelableExtra("BUNDLE_PACKAGE");
		try {
			byte[] bytesData = obj.getBody();
			JSONObject json = new JSONObject(new String(
					bytesData, "UTF-8"));
			if (intent.getAction().equals("com.melvovex.smaetrader.xjjy")) {
				// 下单
				((BaseActivity) getActivity()).hideProgress();
				JSONObject root = json.getJSONObject("MiTRRoot").getJSONObject(
						"Root");
				int retCode = root.getInt("RetCode");
				if (retCode == 1) {
					AccountData acc = GlobalApplication.getInstance()
							.getPortfolio();
					String engrossMargin = root.getString("EngrossMargin");
					String freezeMargin = root.getString("FreezeMargin");
					String lockMargin = root.getString("LockMargin");
					String remainMargin = root.getString("RemainMargin");
					// The reply key is spelled "MarketValve" and is read exactly as the server
					// sends it.
					String marketValue = root.getString("MarketValve");
					acc.setEngrossMargin(engrossMargin);
					acc.setFreezeMargin(freezeMargin);
					acc.setLockMargin(lockMargin);
					acc.setRemainMargin(remainMargin);
					acc.setMarketValue(marketValue);
					// R1 is read first as a string only to test that it is not empty, then read
					// again as an array. The reply's own TradeFlag, not the local field, decides
					// clear versus record in updateRelatedOrders.
					if (root.getString("R1").length() > 0) {
						updateRelatedOrders(root.getJSONArray("R1"),
								root.getString("TradeFlag"));
					}
					String msg = getActivity().getResources().getString(
							R.string.trade_success);
					showConfirm(getActivity(), R.string.sale_byLimitedPrice, msg,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// 下单成功，关闭界面
									closeScreen();
								}
							});
				} else {
					String msg = TradeUtils.getErrorMessage(retCode);
					if (retCode == -7 || retCode == -8 || retCode == -76) {
						showConfirm(
								getActivity(),
								R.string.sale_byLimitedPrice,
								msg,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										logout();
									}
								});
					} else {
						showDialog(getActivity(),
								R.string.sale_byLimitedPrice, msg);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
