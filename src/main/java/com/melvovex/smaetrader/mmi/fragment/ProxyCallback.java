package com.melvovex.smaetrader.mmi.fragment;

import com.android.volley.Response;
import com.melvovex.smaetrader.business.global.BaseActivity;

/**
 * The proxy service answers "host:port" of the trade server; it is applied and the login starts.
 */
class ProxyCallback implements Response.Listener<String> {

    final BaseLoginFragment fragment;
    final BaseActivity activity;

    ProxyCallback(BaseLoginFragment fragment, BaseActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // Progress is hidden before login so it does not stay up over it.
        activity.hideProgress();
        // applyProxy must run before login so that the login uses the answered host and port.
        fragment.applyProxy(response);
        fragment.login();
    }
}
