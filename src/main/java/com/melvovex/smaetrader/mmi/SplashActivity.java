/*
 * Splash screen that loads the bundled trader list, sends a dealer-info request for each trader,
 * and then hands over to TraderActivity. onStart drives it. It finishes itself once the hand-over
 * has happened, shows a notice when no SD card is mounted, and otherwise parses the raw trader
 * JSON into traderMap and sends one request per entry. checkLocalData picks the trader screen's
 * FRAGMENTTYPE from whether any saved accounts exist.
 */
package com.melvovex.smaetrader.mmi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountInfo;
import com.melvovex.smaetrader.business.data.gson.TraderJson;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.utils.DataCache;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 *
 */
public class SplashActivity extends BaseActivity {
    /**
     * Account store over the application database; created in onCreate and read by checkLocalData.
     */
    DataCache traderLoader;

    /**
     * Traders keyed by company name, rebuilt on each load; if a company appears twice, the later
     * entry replaces the earlier one.
     */
    HashMap<String, TraderJson> traderMap;

    /**
     * 启动交易商界面
     */
    private void startTraderActivity(int target) {
        // Set before leaving, so that if this activity starts again, onStart finishes it at once.
        GlobalApplication.getInstance().setSplashDone(true);
        Intent intent = new Intent();
        intent.putExtra("FRAGMENTTYPE", target);
        intent.setClass(this, TraderActivity.class);
        // Brings an existing TraderActivity to the front instead of stacking another copy; this
        // splash then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
        finish();
    }

    /**
     * 跳转
     */
    private void navigateTo(int target) {
        startTraderActivity(target);
    }

    /**
     * 加载交易商信息
     */
    private void loadTraderInfo() {
        traderMap = new HashMap<>();
        String traders = TradeUtils.readRawText(this, R.raw.trader);
        try {
            // A JSONException anywhere in parsing stops the load at that point, and no dealer
            // request is sent.
            JSONObject json = new JSONObject(traders);
            Gson gson = new GsonBuilder().create();
            JSONArray values = json.getJSONArray("traderInfo");
            for (int ii = 0; ii < values.length(); ++ii) {
                JSONObject item = values.getJSONObject(ii);
                // Each element of the traderInfo array is converted by Gson into a TraderJson
                // through its JSON text.
                TraderJson info = gson.fromJson(item.toString(), TraderJson.class);
                traderMap.put(info.getCompany(), info);
            }
            fetchDealerInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络请求
     */
    private void fetchDealerInfo() {
        Set<Map.Entry<String, TraderJson>> values = traderMap.entrySet();
        for (Map.Entry<String, TraderJson> entry : values) {
            // Sends one request per trader, with the company as the cid query value; each request
            // gets its own new listeners.
            String url = String.format("%s?cid=%s", "http://dealer.example:8000/sma/getDealerInfo.asp", entry.getValue().getCompany());
            sendRequest(url, createResponseListener(), createErrorListener());
        }
    }

    protected Response.Listener<String> createResponseListener() {
        return new TraderResponseListener(this);
    }

    @Override
    public Response.ErrorListener createErrorListener() {
        return new ErrorListener(this);
    }

    final void checkLocalData() {
        // A null result or an empty list leads to target 1; one or more saved accounts lead to
        // target 2.
        ArrayList<AccountInfo> accounts = (ArrayList) traderLoader.queryAccounts();
        if (accounts == null || accounts.size() <= 0) {
            navigateTo(1);
        } else {
            navigateTo(2);
        }
    }

    /**
     * Broadcasts that reach this screen, including LoginBack, are not acted on.
     */
    @Override
    protected void handleReceive(Context context, Intent intent) {

    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
        // Adds LoginBack only when a filter is passed in.
        if (intentFilter != null) {
            intentFilter.addAction("com.melvovex.smaetrader.LoginBack");
        }
    }

    /**
     * A lost connection has no effect on the splash screen.
     */
    @Override
    protected void onConnectionLost() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        traderLoader = new DataCache(GlobalApplication.getInstance().getDatabase());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog and returns true, which consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GlobalApplication.getInstance().showExitDialog(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once the splash has handed over to the trader screen it closes again; without a mounted
        // SD card a notice is shown instead of loading traders.
        if (GlobalApplication.getInstance().isSplashDone()) {
            finish();
        } else if (!NumberUtils.isSdcardMounted()) {
            showMessage(R.string.prompt_str, R.string.sdcard_notice, new SdcardNoticeListener(this));
        } else {
            loadTraderInfo();
        }
    }

    /**
     * Shows the network error notice, with NetErrorListener attached to the dialog.
     */
    public void showNetError() {
        showMessage(R.string.prompt_str, R.string.net_err_notice, new NetErrorListener(this));
    }
}
