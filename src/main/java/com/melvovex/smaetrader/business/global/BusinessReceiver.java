/*
 * Applies server push and query replies to the shared goods map held by GlobalApplication, then
 * tells the screens by broadcast. onReceive decodes the BUNDLE_PACKAGE body as UTF-8 before
 * checking the action, and most actions parse it as JSON under MiTRRoot.Root. The records go to
 * helpers that clear and refill each GoodsInfo's order and position lists or remove single orders,
 * after which PushRefresh, PushPrice or RuleBack is sent. A JSONException stops the branch:
 * changes made so far stay, and that reply's broadcast is not sent.
 */
package com.melvovex.smaetrader.business.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.OrderData;
import com.melvovex.smaetrader.business.push.PushProcessor;
import com.melvovex.smaetrader.business.push.QuoteParser;
import com.melvovex.smaetrader.mmi.fragment.MarketCloseFragment;
import com.melvovex.smaetrader.mmi.fragment.MarketOpenFragment;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.BroadcastSender;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessReceiver extends BroadcastReceiver {
	private void sendPushRefresh(Context context) {

		BroadcastSender.send(context, "com.melvovex.smaetrader.PushRefresh",
				new Bundle());
	}

	/**
	 * Listeners read the changed goods codes from the CODES string array.
	 */
	private void sendPushPrice(Context context, String[] codes) {

		Bundle bundle = new Bundle();
		bundle.putStringArray("CODES", codes);

		BroadcastSender.send(context, "com.melvovex.smaetrader.PushPrice",
				bundle);
	}
	private void sendRuleBack(Context context) {
		BroadcastSender.send(context, "com.melvovex.smaetrader.RuleBack",
				new Bundle());
	}

	/**
	 * For each record, only the first order of that goods whose trade number equals OpenTradeNo is
	 * removed. Codes missing from the map, and trade numbers with no match, are skipped.
	 */
	private void removeClosedOrders(JSONArray arr) throws JSONException {
		if (arr == null)
			return;

		HashMap<String, GoodsInfo> mapCodes = GlobalApplication
				.getInstance().getCodeMap();
		for (int i = 0; i < arr.length(); i++) {
			String code = arr.getJSONObject(i).getString("GoodsCode");
			String tradeNo = arr.getJSONObject(i).getString("OpenTradeNo");

			GoodsInfo goodsinfo = mapCodes.get(code);
			if (goodsinfo == null) {
				continue;
			}
			for (Iterator<OrderData> it = goodsinfo.getOrders().iterator(); it
					.hasNext();) {
				if (it.next().getTradeNo().equals(tradeNo)) {
					it.remove();
					break;
				}
			}

		}
	}

	/**
	 * Every goods loses its positions before the records go to
	 * MarketOpenFragment.updateOpenTrades, so a reply replaces the whole position set instead of
	 * merging into it.
	 */
	private void loadPositions(JSONArray arr) throws JSONException {
		if (arr == null)
			return;

		HashMap<String, GoodsInfo> mapCodes = GlobalApplication
				.getInstance().getCodeMap();
		// 清除之前的数据
		for (Map.Entry<String, GoodsInfo> entry : mapCodes.entrySet()) {
			entry.getValue().getPositions().clear();
		}

		MarketOpenFragment.updateOpenTrades(arr);

	}

	/**
	 * All orders are rebuilt from the reply: every list is emptied first, then one OrderData per
	 * record is added to the goods named by GoodsCode.
	 */
	public void loadOrders(JSONArray arr) throws JSONException {
		if (arr == null)
			return;

		HashMap<String, GoodsInfo> mapCodes = GlobalApplication
				.getInstance().getCodeMap();
		// 清除之前的数据
		for (Map.Entry<String, GoodsInfo> entry : mapCodes.entrySet()) {
			entry.getValue().getOrders().clear();
		}

		// Each field is read with getString, so a record missing any field throws JSONException.
		// The lists then hold only the records before it.
		for (int i = 0; i < arr.length(); i++) {
			String goodsCode = arr.getJSONObject(i).getString("GoodsCode");
			String qty = arr.getJSONObject(i).getString("Qty");
			String price = arr.getJSONObject(i).getString(
					"OrderPrice");
			String time = arr.getJSONObject(i).getString("OrderTime");
			String deadLine = arr.getJSONObject(i).getString("DeadLine");
			String tradeNo = arr.getJSONObject(i).getString("TradeNo");
			String slPrice = arr.getJSONObject(i).getString("SLPrice");
			String tpPrice = arr.getJSONObject(i).getString("TPPrice");
			String freezeMargin = arr.getJSONObject(i)
					.getString("FreezeMargin");
			String buySellType = arr.getJSONObject(i).getString("BuyOrSell");

			GoodsInfo goodsinfo = mapCodes.get(goodsCode);
			// Orders for goods not in the code map are dropped.
			if (goodsinfo == null) {
				continue;
			}

			OrderData data = new OrderData();
			data.setQty(qty);
			data.setOrderPrice(price);
			data.setOrderTime(time);
			data.setDeadline(deadLine);
			data.setTradeNo(tradeNo);
			data.setSlPrice(slPrice);
			data.setTpPrice(tpPrice);
			data.setFreezeMargin(freezeMargin);
			data.setBuyOrSell(buySellType);

			goodsinfo.getOrders().add(data);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();

		PackageObj pkgobj = intent.getParcelableExtra("BUNDLE_PACKAGE");
		String backstr;
		try {
			// Every handled action needs a package extra, because the body is decoded before a
			// branch is chosen.
			backstr = new String(pkgobj.getBody(), "UTF-8");
			if (act.equals("com.melvovex.smaetrader.cjtz")) {
				JSONObject rec = new JSONObject(backstr)
						.getJSONObject("MiTRRoot").getJSONObject("Root");
				Logger.log("BusinessService", String.format("单成交推送返回:%s", backstr));
				// getString returns any value as text, so an array passes this check. A field sent
				// as an empty string is skipped, since getJSONArray would reject it.
				if (rec.getString("R2").length() > 0) {
					JSONArray arr = rec.getJSONArray("R2");
					// Matching orders are removed before the same records go to the open-trade
					// update.
					removeClosedOrders(arr);
					MarketOpenFragment.updateOpenTrades(arr);
				}
				if (rec.getString("R3").length() > 0) {
					JSONArray arr = rec.getJSONArray("R3");
					MarketCloseFragment.updateCloseTrades(arr);
				}

				sendPushRefresh(context);
			} else if (act.equals("com.melvovex.smaetrader.jmgz")) {
				// 收到界面规则
				Logger.log("BusinessService", "界面规则返回");

				JSONArray rec = new JSONObject(backstr)
						.getJSONObject("MiTRRoot").getJSONObject("Root")
						.getJSONArray("Record");
				for (int i = 0; i < rec.length(); i++) {
					JSONObject jsonobj = rec.getJSONObject(i);
					String ruleid = jsonobj.getString("ctrlID");
					// Each known ctrlID routes its ctrlVal to one GlobalApplication setter. Other
					// IDs are ignored, and if an ID repeats, the last value wins.
					if (ruleid.equals("14"))
						GlobalApplication.getInstance().setMaxQuantity(
								jsonobj.getString("ctrlVal"));
					else if (ruleid.equals("15"))
						GlobalApplication.getInstance().setCurrentPrice(
								jsonobj.getString("ctrlVal"));
					else if (ruleid.equals("16"))
						GlobalApplication.getInstance().setUpperLimit(
								jsonobj.getString("ctrlVal"));
					else if (ruleid.equals("17"))
						GlobalApplication.getInstance().setLowerLimit(
								jsonobj.getString("ctrlVal"));
					else if (ruleid.equals("5"))
						GlobalApplication.getInstance().setRiskType(
								jsonobj.getString("ctrlVal"));
					else if (ruleid.equals("7"))
						GlobalApplication.getInstance().setWeekValidFlag(
								jsonobj.getString("ctrlVal"));
					else if (ruleid.equals("8"))
						GlobalApplication.getInstance().setAlwaysValidFlag(
								jsonobj.getString("ctrlVal"));
				}
				// This flag is set only after every record has been read, so a parse failure
				// leaves the rules unflagged and sends no RuleBack.
				GlobalApplication.getInstance().setRuleLoaded(true);

				sendRuleBack(context);

			} else if (act.equals("com.melvovex.smaetrader.cccx")) {
				// 持仓单信息
				Logger.log("BusinessService", "持仓单信息查询成功");
				JSONObject jsonobj = new JSONObject(backstr)
						.getJSONObject("MiTRRoot").getJSONObject("Root");
				// An empty R leaves the existing positions untouched, but a refresh is still sent.
				if (jsonobj.getString("R").length() > 0) {
					JSONArray arr = jsonobj.getJSONArray("R");
					loadPositions(arr);
				}

				sendPushRefresh(context);
			} else if (act.equals("com.melvovex.smaetrader.xjcx")) {
				// 限价单信息
				JSONObject jsonobj = new JSONObject(backstr)
						.getJSONObject("MiTRRoot").getJSONObject("Root");
				if (jsonobj.getString("R").length() > 0) {
					JSONArray arr = jsonobj.getJSONArray("R");
					loadOrders(arr);
				}

				Logger.log("BusinessService", "限价单查询成功");
				sendPushRefresh(context);
			} else if (act
					.equals("com.melvovex.smaetrader.hqts")) {
				// 行情刷新信息
				QuoteParser parser = QuoteParser.getInstance();
				String[] arrCodes = parser.parse(backstr);
				// Prices are broadcast only when the parser reports at least one code.
				if (arrCodes != null && arrCodes.length > 0)
					sendPushPrice(context, arrCodes);

			} else if (intent.getAction().equals(
					"com.melvovex.smaetrader.spgxtz")) {
				// The body goes to PushProcessor as raw text, without the JSON unwrapping the
				// other branches do.
				PushProcessor.process(backstr);
				
				sendPushRefresh(context);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
