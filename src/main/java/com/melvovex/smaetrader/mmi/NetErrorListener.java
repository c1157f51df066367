package com.melvovex.smaetrader.mmi;

import android.content.DialogInterface;

/**
 * After the network-error notice the app goes on with the traders already stored.
 */
class NetErrorListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    NetErrorListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button is pressed, startup continues with the locally stored traders.
        activity.checkLocalData();
    }
}
