package com.melvovex.smaetrader.mmi.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvovex.smaetrader.business.global.BaseActivity;

/**
 * A failed proxy request ends the progress and shows the link error.
 */
class LoginErrorListener implements Response.ErrorListener {

    final BaseLoginFragment fragment;

    LoginErrorListener(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ((BaseActivity) fragment.getActivity()).hideProgress();
        fragment.showLinkError();
    }
}
