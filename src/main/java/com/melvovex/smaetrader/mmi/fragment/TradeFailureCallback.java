/*
 * Dialog click handler that calls the market-close fragment's logout, ignoring which button was
 * pressed and the dialog itself.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.DialogInterface;

/**
 * 市价平仓失败且会话已失效（-7、-8、-76）：退出登录
 */
class TradeFailureCallback implements DialogInterface.OnClickListener {
    private final MarketCloseFragment fragment;

    TradeFailureCallback(MarketCloseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.logout();
    }
}
