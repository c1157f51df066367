/*
 * Volley error callback for the dealer request: any failure, whatever the error, makes the splash
 * activity show its network-error notice.
 */
package com.melvovex.smaetrader.mmi;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed dealer request shows the network-error notice.
 */
class ErrorListener implements Response.ErrorListener {

    final SplashActivity activity;

    ErrorListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.showNetError();
    }
}
