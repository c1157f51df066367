/*
 * Volley error callback for the previous-day quotes request: it only logs the error under the
 * login log tag, and the constructor ignores its receiver argument.
 */
package com.melvovex.smaetrader.business.global;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

/**
 * 昨日行情请求失败：只记录日志，下次轮询再取
 */
class ErrorListener implements Response.ErrorListener {
    ErrorListener(LoginReceiver receiver) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.info(LoginReceiver.loginLogTag, String.format("昨日行情请求失败:%s", error));
    }
}
