/*
 * Keeps a trade command byte and its JSON data until the confirm dialog is clicked; the click,
 * whichever button index it carries, passes both unchanged to the fragment's sendTrade.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * 交易确认：确认后发送委托
 */
class TradeConfirmListener implements DialogInterface.OnClickListener {
    private final BaseTradeFragment fragment;
    private final byte inputCmd;
    private final JSONObject data;

    TradeConfirmListener(BaseTradeFragment fragment, byte inputCmd, JSONObject data) {
        this.fragment = fragment;
        this.inputCmd = inputCmd;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendTrade(inputCmd, data);
    }
}
