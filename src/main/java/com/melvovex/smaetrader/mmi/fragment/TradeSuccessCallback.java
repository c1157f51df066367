/*
 * Dialog click handler that ends the market-close screen through the fragment's close, whatever
 * button index it receives.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.DialogInterface;

/**
 * 市价平仓成功：关闭界面
 */
class TradeSuccessCallback implements DialogInterface.OnClickListener {
    private final MarketCloseFragment fragment;

    TradeSuccessCallback(MarketCloseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.close();
    }
}
