/*
 * Shows a screen for closing a position at the market price and sends the close order. bindViews
 * reads the position from the host activity's intent and price limits from GlobalApplication, then
 * fills the labels and inputs and attaches listeners, so it must run before anything else here.
 * Price pushes for the same goods code redraw the price across two labels, coloured by rise or
 * fall. submitClose builds a funcCode 101 JSON request and passes it with a summary text to
 * confirmAndSend. The reply arrives in onBroadcast, which updates account margins and the shared
 * open and closed trade lists held in GlobalApplication, then shows a result dialog.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountData;
import com.melvovex.smaetrader.business.data.CloseTradeRecord;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.PositionItem;
import com.melvovex.smaetrader.business.data.TradeData;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.ctrl.MuchEditText;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view and price fields declared at the end of the class are filled in bindViews, so price
 * pushes, submits and replies all depend on it having run first.
 */
public class MarketCloseFragment extends BaseTradeFragment {
	/**
	 * Starts as an empty string and is later taken from the position's order number; whether it is
	 * empty decides if the order details are shown and which trade flag is sent.
	 */
	private String contractNo = "";

	/**
	 * Takes no arguments, because the position to close is read from the host activity's intent
	 * rather than from fragment arguments.
	 */
	public static MarketCloseFragment newInstance() {
		MarketCloseFragment fragment = new MarketCloseFragment();
		return fragment;
	}
	
	/**
	 * All fourteen buttons share the single CloseClickListener, while the toggle gets its own
	 * CloseSwitchListener; this only works once bindViews has found the views, which is why it is
	 * the last call there.
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(clickListener);
		bottomButton.setOnClickListener(clickListener);
		item1Button.setOnClickListener(clickListener);
		item2Button.setOnClickListener(clickListener);
		item3Button.setOnClickListener(clickListener);
		item4Button.setOnClickListener(clickListener);
		item21Button.setOnClickListener(clickListener);
		item22Button.setOnClickListener(clickListener);
		item23Button.setOnClickListener(clickListener);
		item24Button.setOnClickListener(clickListener);
		item31Button.setOnClickListener(clickListener);
		item32Button.setOnClickListener(clickListener);
		item33Button.setOnClickListener(clickListener);
		item34Button.setOnClickListener(clickListener);
		reverseSwitch.setOnClickListener(new CloseSwitchListener(this));
	}
	
	private void bindViews(View v) {
		titleText = (TextView) v.findViewById(R.id.sjpc_title);
		text1View = (TextView) v.findViewById(R.id.sjpc_Text1);
		text2View = (TextView) v.findViewById(R.id.sjpc_Text2);
		text3View = (TextView) v.findViewById(R.id.sjpc_Text3);
		item21View = (TextView) v.findViewById(R.id.sjpc_item21);
		item22View = (TextView) v.findViewById(R.id.sjpc_item22);
		item23View = (TextView) v.findViewById(R.id.sjpc_item23);
		cancelButton = (Button) v.findViewById(R.id.sjpc_cancel);
		bottomButton = (Button) v.findViewById(R.id.sjpc_bottom);
		reverseSwitch = (ToggleButton) v.findViewById(R.id.sjpc_switch);
		item1Button = (Button) v.findViewById(R.id.sjpc_Item1);
		item2Button = (Button) v.findViewById(R.id.sjpc_Item2);
		item3Button = (Button) v.findViewById(R.id.sjpc_Item3);
		item4Button = (Button) v.findViewById(R.id.sjpc_Item4);
		item21Button = (Button) v.findViewById(R.id.sjpc_Item21);
		item22Button = (Button) v.findViewById(R.id.sjpc_Item22);
		item23Button = (Button) v.findViewById(R.id.sjpc_Item23);
		item24Button = (Button) v.findViewById(R.id.sjpc_Item24);
		item31Button = (Button) v.findViewById(R.id.sjpc_Item31);
		item32Button = (Button) v.findViewById(R.id.sjpc_Item32);
		item33Button = (Button) v.findViewById(R.id.sjpc_Item33);
		item34Button = (Button) v.findViewById(R.id.sjpc_Item34);
		qtyEdit = (MuchEditText) v.findViewById(R.id.sjpc_edit1);
		rangeEdit = (MuchEditText) v.findViewById(R.id.sjpc_edit2);
		mixOpenEdit = (MuchEditText) v.findViewById(R.id.sjpc_edit3);
		
		// Requires the activity's intent to carry extras holding a parcelable under "DATAOBJ";
		// every later read of tradeData depends on it.
		tradeData = getActivity().getIntent().getExtras()
                .getParcelable("DATAOBJ");
		// These values are read once when the view is created and are not refreshed by later price
		// pushes.
		maxQuantity = NumberUtils.toDouble(GlobalApplication.getInstance().getMaxQuantity());
		currentPrice = NumberUtils.toFloat(GlobalApplication.getInstance().getCurrentPrice());
		upperLimit = NumberUtils.toDouble(GlobalApplication.getInstance().getUpperLimit());
		lowerLimit = NumberUtils.toDouble(GlobalApplication.getInstance().getLowerLimit());
		holderPrice = NumberUtils.toDouble(tradeData.getHoldPrice());
		quantity = NumberUtils.toDouble(tradeData.getVolume());
		contractNo = tradeData.getOrderNo();
		
        String direction = "";
        String price = "";
        String title = getResources().getString(R.string.sale_byCurrentPrice);
        title += " - ";
        // A buy position ("b") is closed against the bid price and a sell position ("s") against
        // the ask; the comparison ignores case.
        if (tradeData.getDirection().equalsIgnoreCase("b")) {
            direction = getResources().getString(R.string.buy_direction);
            title += getResources().getString(R.string.flat_buy);
            price = tradeData.getBidPrice();
        } else if (tradeData.getDirection().equalsIgnoreCase("s")) {
            direction = getResources().getString(R.string.sell_direction);
            title += getResources().getString(R.string.flat_sell);
            price = tradeData.getAskPrice();
        }
        goodsPrice = NumberUtils.toDouble(price);
        
        titleText.setText(title);
        text1View.setText(tradeData.getGoodsName());
        // The price text is split so its last two characters get their own label; for example
        // "1234.56" shows as "1234." and "56", so the price needs at least two characters.
        text2View.setText(price.substring(0, price.length() - 2));
        text3View.setText(price.substring(price.length() - 2));
        
        // Order number, direction with quantity, and hold price appear only for a specific order;
        // INVISIBLE hides them but keeps their layout space.
        if (contractNo.length() > 0) {
        	item21View.setVisibility(View.VISIBLE);
    		item22View.setVisibility(View.VISIBLE);
    		item23View.setVisibility(View.VISIBLE);
           	item21View.setText(String.format("单号 %s", contractNo));
    		// quantity is a double, so a volume of 2 is shown as "2.0".
    		item22View.setText(String.format("%s%s手", direction, String.valueOf(quantity)));
    		item23View.setText(String.format("持仓价%s", tradeData.getHoldPrice()));
    	} else {
    		item21View.setVisibility(View.INVISIBLE);
    		item22View.setVisibility(View.INVISIBLE);
    		item23View.setVisibility(View.INVISIBLE);
    	}

    	String qty = String.valueOf(quantity);
    	float spread = GlobalApplication.getInstance().getSettings().getSpread();
    	// The spread from settings is used as the range unless it is greater than upperLimit, in
    	// which case currentPrice is used; for example, a spread of 5 with upperLimit 3 gives a
    	// range equal to currentPrice.
    	float range = spread > upperLimit ? currentPrice : spread;
    	// The quantity field is set up with the position size, hold price and close price, and the
    	// range field with the limits and maxQuantity; mixOpenEdit is not set up here.
    	qtyEdit.setup(qty, quantity, holderPrice, goodsPrice);
    	rangeEdit.setup(String.valueOf(range), upperLimit, lowerLimit, maxQuantity);
		bindListeners();
	}
	
	/**
	 * One listener instance serves every button; it is created at field initialisation with this
	 * fragment.
	 */
	private View.OnClickListener clickListener = new CloseClickListener(this);
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View v = inflater.inflate(R.layout.shijia_pingcang, container, false);
		bindViews(v);
		return v;
	}
	
	@Override
	protected void onPricesPushed(String[] goodsCodes) {
		HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
		for (String code : goodsCodes) {
			if (code.equals(tradeData.getGoodsCode())) {
				final GoodsInfo data = map.get(code); 
				if (tradeData.getDirection().equalsIgnoreCase("b")) {
                    updatePrice(data.getBidPrice());
				} else if (tradeData.getDirection().equalsIgnoreCase("s")) {
                    updatePrice(data.getAskPrice());
				}
				break;
			}
		}
	}
	
	/**
	 * The previous price is rebuilt by joining the two labels and compared with the new one:
	 * higher gives the up colour, lower the down colour, and equal white. For example, "1234.56"
	 * followed by "1234.60" turns the labels to the up colour.
	 */
	private void updatePrice(final String price) {
		double lastPrice = 0;
		double newPrice = 0;
		// If parsing throws NumberFormatException, any value not yet assigned stays 0 and the
		// colour is chosen from that.
		try {
			lastPrice = NumberUtils.toDouble(text2View
					.getText().toString()
					+ text3View.getText().toString());
			newPrice = NumberUtils.toDouble(price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int defaultColor = getActivity().getResources().getColor(R.color.white);
		int color = defaultColor;
		if (newPrice > lastPrice) {
			color = GlobalApplication.getInstance().getUpColor();
		} else if (newPrice < lastPrice) {
			color = GlobalApplication.getInstance().getDownColor();
		}
		text2View.setText(price.substring(0, price.length() - 2));
		text2View.setTextColor(color);
		text3View.setText(price.substring(price.length() - 2));
		text3View.setTextColor(color);
	}
	
	@Override
	public void onBroadcast(Context context, Intent intent) {
		// The package body is decoded as UTF-8 JSON, and only the "com.melvovex.smaetrader.wtjy"
		// action is acted on.
		PackageObj outPackage = intent.getParcelableExtra("BUNDLE_PACKAGE");
        try {
            String jsonString = new String(outPackage.getBody(), "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonString);
            final String action = intent.getAction();
            if (action.equals("com.melvovex.smaetrader.wtjy")) {
            	((BaseActivity) getActivity()).hideProgress();
				// The result fields sit two levels deep, under MiTRRoot and then Root.
				JSONObject subObj = jsonObj.getJSONObject("MiTRRoot").getJSONObject("Root");
				int retCode = subObj.getInt("RetCode");
				// Only RetCode 1 takes the success path that copies the margin figures into the
				// shared AccountData.
				if (retCode == 1) {
					AccountData account = GlobalApplication.getInstance().getPortfolio();
					String engrossMargin = subObj.getString("EngrossMargin");
					String freezeMargin = subObj.getString("FreezeMargin");
					String lockMargin = subObj.getString("LockMargin");
					String remainMargin = subObj.getString("RemainMargin");
					String marketValue = subObj.getString("MarketValve");
					account.setEngrossMargin(engrossMargin);
					account.setFreezeMargin(freezeMargin);
					account.setLockMargin(lockMargin);
					account.setRemainMargin(remainMargin);
					account.setMarketValue(marketValue);

					// R2 and R3 are read as strings first, and only a non-empty one is parsed as
					// an array: R2 goes to the open-trade list and R3 to the closed-trade list.
					if (subObj.getString("R2").length() > 0) {
						JSONArray marketObj = subObj
								.getJSONArray("R2");
						MarketOpenFragment.updateOpenTrades(marketObj);
					}
					
					if (subObj.getString("R3").length() > 0) {
						JSONArray marketObj = subObj
								.getJSONArray("R3");
						updateCloseTrades(marketObj);
					}
					
					String msg = getActivity().getResources().getString(R.string.trade_success);
					showConfirm(getActivity(), R.string.sale_byCurrentPrice, msg, new TradeSuccessCallback(this));
				} else {
					String msg = TradeUtils.getErrorMessage(retCode);
					// Codes -7, -8 and -76 get a confirm dialog with TradeFailureCallback, and
					// every other code gets a plain dialog; both show the text from
					// TradeUtils.getErrorMessage.
					if (retCode == -7 || retCode == -8 || retCode == -76) {
						showConfirm(getActivity(), R.string.sale_byCurrentPrice, msg, new TradeFailureCallback(this));
					} else {
						showDialog(getActivity(), R.string.sale_byCurrentPrice, msg);
					}
				}
            }
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * buySell is passed in by the caller and is sent as BuyOrSell and shown in the confirmation
	 * text.
	 */
	void submitClose(final String buySell) {
		String range = rangeEdit.getText().toString();
		String qty = qtyEdit.getText().toString();
		
		// A hidden reverse field counts as a reverse quantity of "0", meaning no reverse open.
		String mixOpenQty = "0";
		if(mixOpenEdit.isShown()) {
			mixOpenQty = mixOpenEdit.getText().toString();
		}
		
		// flag depends on whether a contract number is set and whether a reverse quantity is given
		String tradeFlagStr = "";
		if (contractNo.length() > 0) {
    		if( mixOpenQty.equals("0")) 
    			tradeFlagStr = "F";
    		else
    			tradeFlagStr = "I";
    	} else {    		
    		if( mixOpenQty.equals("0")) 
    			tradeFlagStr = "G";
    		else
    			tradeFlagStr = "J";
    	}
		// ExPrice is the price currently shown in the two labels, which is the last pushed price.
		String exP = new StringBuilder(text2View.getText().toString()).append(text3View.getText().toString()).toString();
		String memId = GlobalApplication.getInstance().getAccountNo();
        String info = GlobalApplication.getInstance().getSessionInfo();
        String sessionUid = GlobalApplication.getInstance().getSessionUid();
		JSONObject outObj = new JSONObject();

		try {
			// ContractNo and RelationTradeNo both carry the same order number, and the stop-loss
			// and take-profit prices are sent as "0".
			outObj.put("funcCode", "101");
			outObj.put("OperatorId", GlobalApplication.getInstance().getUid());
			outObj.put("Mid", memId);
			outObj.put("SerialNumber", TradeUtils.getSerialNumber());
			outObj.put("SessionInfo", info);
			outObj.put("SessionUid", sessionUid);
			outObj.put("BuyOrSell", buySell);
			outObj.put("ContractNo", contractNo);
			outObj.put("Deadline", "");
			outObj.put("ForceToLimitServer", "0");
			outObj.put("GoodsCode", tradeData.getGoodsCode());
			outObj.put("MixOpenQty", mixOpenQty);
			outObj.put("OperatorType", "1");
			outObj.put("PtSubRange", range);
			outObj.put("Qty", qty);
			outObj.put("RelationTradeNo", contractNo);
			outObj.put("SLPrice", "0");
			outObj.put("TPPrice", "0");
			outObj.put("TradeFlag", tradeFlagStr);
			outObj.put("ExPrice", exP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The confirmation text includes the order number only when one is set, and the reverse
		// quantity only when it is not "0".
		String msg = "";
        msg += "类型：市价平仓";
        
        msg += String.format("\n商品：%s", tradeData.getGoodsName());
        if (contractNo.length() > 0) {
        	msg += String.format("\n单号：%s", contractNo);
        }
        msg += String.format("\n方向：%s", TradeUtils.getDirectionText(buySell));
        msg += String.format("\n数量：%s", qty);
        if(!mixOpenQty.equals("0")) {
        	msg += String.format("\n反手建仓数量：%s", mixOpenQty);
        }
        msg += String.format("\n价格：%s", exP);
        
        // The base class is left to confirm the request with the user and send it; the reply then
        // comes back through onBroadcast.
        confirmAndSend((byte) 32, outObj, msg);
	}
	
	/**
	 * For each closed-trade record, removes the matching open position from its goods entry in the
	 * shared code map and appends a CloseTradeRecord. A null array is ignored. A missing key
	 * throws JSONException to the caller, and records handled before it stay applied.
	 */
	public static void updateCloseTrades(final JSONArray array) throws JSONException {
		if (array != null) {
			HashMap<String, GoodsInfo> map = GlobalApplication.getInstance().getCodeMap();
			for (int i = 0; i < array.length(); i++) {
				String goodsCode = array.getJSONObject(i).getString("GoodsCode");
				String openTradeNo = array.getJSONObject(i).getString("OpenTradeNo");
				String closeTradeNo = array.getJSONObject(i).getString("CloseTradeNo");
				String qty = array.getJSONObject(i).getString("Qty");
				String closeDate = array.getJSONObject(i).getString("CloseDate");
				String tradePl = array.getJSONObject(i).getString("TradePL");
				String charge = array.getJSONObject(i).getString("Charge");
				String holderPrice = array.getJSONObject(i).getString("HolderPrice");
				String closePrice = array.getJSONObject(i).getString("ClosePrice");
				String buyOrSell = array.getJSONObject(i).getString("BuyOrSell");
				
				final GoodsInfo goods = map.get(goodsCode);
				// Only the first position whose trade number equals OpenTradeNo is removed; if
				// none matches, the close record is still added.
				Iterator<PositionItem> iterator = goods.getPositions().iterator();
				while (iterator.hasNext()) {
					PositionItem item = iterator.next();
					if (item.getTradeNo().equals(openTradeNo)) {
						iterator.remove();
						break;
					}
				}
				
				CloseTradeRecord record = new CloseTradeRecord();
				record.setOpenTradeNo(openTradeNo);
				record.setCloseTradeNo(closeTradeNo);
				record.setCloseDate(closeDate);
				record.setQty(qty);
				record.setTradePl(tradePl);
				record.setCharge(charge);
				record.setHolderPrice(holderPrice);
				record.setClosePrice(closePrice);
				record.setBuyOrSell(buyOrSell);
				ArrayList<CloseTradeRecord> closeTrades = goods.getCloseTrades();
				closeTrades.add(record);
			}
		}
	}
	
	/**
	 * Finishes the host activity, which removes this fragment with it.
	 */
	public void close() {
		getActivity().finish();
	}
	
	private TextView titleText;
	private TextView text1View;
	private TextView text2View;
	private TextView text3View;
	private TextView item21View;
	private TextView item22View;
	private TextView item23View;
	private Button cancelButton;
	private Button bottomButton;
	ToggleButton reverseSwitch;
	
	private Button item1Button;
	private Button item2Button;
	private Button item3Button;
	private Button item4Button;
	private Button item21Button;
	private Button item22Button;
	private Button item23Button;
	private Button item24Button;
	Button item31Button;
	Button item32Button;
	Button item33Button;
	Button item34Button;
	MuchEditText qtyEdit;
	MuchEditText rangeEdit;
	MuchEditText mixOpenEdit;
	TradeData tradeData;
	/**
	 * maxQuantity, upperLimit and lowerLimit are handed to the range field, and goodsPrice and
	 * holderPrice to the quantity field, in bindViews.
	 */
	double maxQuantity;
	private float currentPrice;
	double upperLimit;
	double lowerLimit;
	double goodsPrice;
	double holderPrice;
	double quantity;
	String goodsCode;
}
