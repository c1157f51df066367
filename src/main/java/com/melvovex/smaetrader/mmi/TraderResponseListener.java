package com.melvovex.smaetrader.mmi;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.melvovex.smaetrader.business.data.AccountInfo;

/**
 * Stores one dealer answer; the answer of the last pending company moves on to checkLocalData.
 */
class TraderResponseListener implements Response.Listener<String> {

    final SplashActivity activity;

    TraderResponseListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // The dealer answer is parsed into an AccountInfo.
        AccountInfo accountInfo = new Gson().fromJson(response, AccountInfo.class);
        activity.traderLoader.saveAccount(accountInfo);
        // Each answer removes its own company. The last one to arrive, in any order, continues
        // startup.
        activity.traderMap.remove(accountInfo.getCid());
        if (activity.traderMap.isEmpty()) {
            activity.checkLocalData();
        }
    }
}
