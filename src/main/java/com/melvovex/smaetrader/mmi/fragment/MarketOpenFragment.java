/*
 * Market-open screen for one goods: it finds the goods from the activity intent, shows live bid
 * and ask prices, and sends a buy or sell order for the entered quantity. submitOpen builds the
 * JSON request and passes it, with a readable summary, to confirmAndSend. The reply comes back as
 * a broadcast. On success the account margins are refreshed, new positions are appended through
 * updateOpenTrades, and the page closes after the user confirms. updateOpenTrades is static and
 * works on any rows array of the same shape.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountData;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.PositionItem;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mmi.SubActivity;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市价建仓（SubActivity 第5页）：商品由 intent 的 GOODSCODE 给出，输入数量后买入或卖出
 */
public class MarketOpenFragment extends BaseTradeFragment {
	private String goodsCode;
	private GoodsInfo goods;
	private TextView bidView, askView;
	private EditText quantityEdit;

	public static MarketOpenFragment newInstance() {
		return new MarketOpenFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shijia_jiancang, container, false);
		// The code must be in the code map, because goods is read straight away to fill the view.
		goodsCode = getActivity().getIntent().getStringExtra("GOODSCODE");
		goods = GlobalApplication.getInstance().getCodeMap().get(goodsCode);
		bidView = (TextView) v.findViewById(R.id.sjjc_bid);
		askView = (TextView) v.findViewById(R.id.sjjc_ask);
		quantityEdit = (EditText) v.findViewById(R.id.sjjc_qty);
		((TextView) v.findViewById(R.id.sjjc_name)).setText(goods.getName());
		bidView.setText(goods.getBidPrice());
		askView.setText(goods.getAskPrice());
		// The quantity starts at the goods' minimum trade quantity.
		quantityEdit.setText(goods.getMinTradeQty());
		v.findViewById(R.id.sjjc_cancel).setOnClickListener(clickListener);
		v.findViewById(R.id.sjjc_buy).setOnClickListener(clickListener);
		v.findViewById(R.id.sjjc_sell).setOnClickListener(clickListener);
		v.findViewById(R.id.sjjc_limit).setOnClickListener(clickListener);
		return v;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sjjc_cancel:
				getActivity().finish();
				break;
			case R.id.sjjc_buy:
				// A buy uses the ask text on screen and a sell uses the bid text; onPricesPushed
				// keeps both current.
				submitOpen("b", askView.getText().toString());
				break;
			case R.id.sjjc_sell:
				submitOpen("s", bidView.getText().toString());
				break;
			case R.id.sjjc_limit:
				// 限价建仓：同一商品、同一数量
				LimitedOpenFragment fragment = LimitedOpenFragment.createInstance();
				Bundle args = new Bundle();
				// The limit page gets the same goods code and the quantity text as typed, even an
				// empty one.
				args.putString("GOODSCODE", goodsCode);
				args.putString("GOODSQTY", quantityEdit.getText().toString());
				fragment.setArguments(args);
				((SubActivity) getActivity()).showFragment(fragment);
				break;
			}
		}
	};

	/**
	 * 买入以卖价成交，卖出以买价成交；TradeFlag "1" 为市价建仓
	 */
	private void submitOpen(String buySell, String price) {
		String qty = quantityEdit.getText().toString();
		// A quantity of 0 or below shows the input prompt and sends nothing.
		if (NumberUtils.toDouble(qty) <= 0) {
			showDialog(getActivity(), R.string.buy_byCurrentPrice, R.string.input_quantity);
			return;
		}
		// 允许成交价差与市价平仓相同：设置的点差超过规则上限时用规则的默认值
		GlobalApplication app = GlobalApplication.getInstance();
		float spread = app.getSettings().getSpread();
		// E.g. with a spread setting of 5 and an upper limit of 3, getCurrentPrice() is used; with
		// a spread of 2 the range is "2.0".
		String range = spread > NumberUtils.toDouble(app.getUpperLimit()) ? app.getCurrentPrice() : String.valueOf(spread);
		JSONObject root = new JSONObject();
		try {
			root.put("funcCode", "101");
			root.put("OperatorId", app.getUid());
			root.put("Mid", app.getAccountNo());
			root.put("SerialNumber", TradeUtils.getSerialNumber());
			root.put("SessionInfo", app.getSessionInfo());
			root.put("SessionUid", app.getSessionUid());
			root.put("BuyOrSell", buySell);
			root.put("ContractNo", "");
			root.put("Deadline", "");
			root.put("ForceToLimitServer", "0");
			root.put("GoodsCode", goodsCode);
			root.put("MixOpenQty", "0");
			root.put("OperatorType", "1");
			root.put("PtSubRange", range);
			root.put("Qty", qty);
			root.put("RelationTradeNo", "");
			root.put("SLPrice", "0");
			root.put("TPPrice", "0");
			root.put("TradeFlag", "1");
			root.put("ExPrice", price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String msg = "类型：市价建仓";
		msg += String.format("\n商品：%s", goods.getName());
		msg += String.format("\n方向：%s", TradeUtils.getDirectionText(buySell));
		msg += String.format("\n数量：%s", qty);
		msg += String.format("\n价格：%s", price);
		confirmAndSend((byte) 32, root, msg);
	}

	@Override
	protected void onPricesPushed(String[] codes) {
		for (String code : codes) {
			// Only the first match matters: the goods object already holds the pushed prices, so
			// both views are refreshed from it and the loop stops.
			if (code.equals(goodsCode)) {
				updatePrice(bidView, goods.getBidPrice());
				updatePrice(askView, goods.getAskPrice());
				break;
			}
		}
	}

	private void updatePrice(TextView view, String price) {
		// The text on screen is the previous price; e.g. shown 6.50 and pushed 6.48 turns the text
		// the down colour.
		double last = NumberUtils.toDouble(view.getText().toString());
		double now = NumberUtils.toDouble(price);
		int color = getResources().getColor(R.color.white);
		if (now > last) {
			color = GlobalApplication.getInstance().getUpColor();
		} else if (now < last) {
			color = GlobalApplication.getInstance().getDownColor();
		}
		view.setText(price);
		view.setTextColor(color);
	}

	@Override
	public void onBroadcast(Context context, Intent intent) {
		// Only trade replies are handled here; any other broadcast leaves the page unchanged.
		if (!intent.getAction().equals("com.melvovex.smaetrader.wtjy")) {
			return;
		}
		((BaseActivity) getActivity()).hideProgress();
		PackageObj packageObj = intent.getParcelableExtra("BUNDLE_PACKAGE");
		try {
			JSONObject root = new JSONObject(new String(packageObj.getBody(), "UTF-8"))
					.getJSONObject("MiTRRoot").getJSONObject("Root");
			int retCode = root.getInt("RetCode");
			if (retCode == 1) {
				// A success copies the returned margin figures into the shared portfolio; the
				// market value is read from the key MarketValve as the reply spells it.
				AccountData account = GlobalApplication.getInstance().getPortfolio();
				account.setEngrossMargin(root.getString("EngrossMargin"));
				account.setFreezeMargin(root.getString("FreezeMargin"));
				account.setLockMargin(root.getString("LockMargin"));
				account.setRemainMargin(root.getString("RemainMargin"));
				account.setMarketValue(root.getString("MarketValve"));
				// 新持仓在 R2，可能为空串
				if (root.getString("R2").length() > 0) {
					updateOpenTrades(root.getJSONArray("R2"));
				}
				showConfirm(getActivity(), R.string.buy_byCurrentPrice, getString(R.string.trade_success),
						new PopHandler() {
							@Override
							public void run(String text) {
								getActivity().finish();
							}
						});
			} else if (retCode == -7 || retCode == -8 || retCode == -76) {
				// 会话已结束：确认后退出登录
				showConfirm(getActivity(), R.string.buy_byCurrentPrice, TradeUtils.getErrorMessage(retCode),
						new PopHandler() {
							@Override
							public void run(String text) {
								logout();
							}
						});
			} else {
				// Any other return code only shows its error message and leaves the page open, so
				// the user can try again.
				showDialog(getActivity(), R.string.buy_byCurrentPrice, TradeUtils.getErrorMessage(retCode));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把新持仓（3003 持仓查询的行，交易回应与成交推送的 R2）加到所属商品的持仓中；不认识的商品跳过
	 */
	public static void updateOpenTrades(JSONArray rows) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Each row is matched to its goods by GoodsCode; getString throws if a row lacks a
			// required key, which stops the loop at that row.
			GoodsInfo goodsInfo = GlobalApplication.getInstance().getCodeMap().get(row.getString("GoodsCode"));
			if (goodsInfo == null) {
				continue;
			}
			String slDate = row.getString("SLDeadLine");
			String tpDate = row.getString("TPDeadLine");

			PositionItem position = new PositionItem();
			position.setDirection(row.getString("BuyOrSell"));
			position.setHoldPrice(row.getDouble("HolderPrice"));
			position.setOpenPrice(row.getDouble("OrderPrice"));
			position.setVolume(row.getString("Qty"));
			position.setTradeNo(row.getString("OpenTradeNo"));
			position.setOpenDate(row.getString("OpenDate"));
			position.setSlOrderNo(row.getString("SLOrder"));
			position.setTpOrderNo(row.getString("TPOrder"));
			// Missing stop-loss or take-profit prices default to 0.
			position.setSlPrice(row.optDouble("SLPrice", 0));
			position.setTpPrice(row.optDouble("TPPrice", 0));
			// The stop-loss deadline wins when it is not empty; e.g. an empty SL deadline and a
			// set TP deadline gives the TP one.
			position.setDeadline(slDate.length() > 0 ? slDate : tpDate);
			goodsInfo.getPositions().add(position);
		}
	}
}
