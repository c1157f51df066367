package com.melvovex.smaetrader.mmi;

import android.content.DialogInterface;

/**
 * Without an SD card the app does not go on: the notice closes the splash.
 */
class SdcardNoticeListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    SdcardNoticeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button is pressed, the splash finishes and startup stops.
        activity.finish();
    }
}
