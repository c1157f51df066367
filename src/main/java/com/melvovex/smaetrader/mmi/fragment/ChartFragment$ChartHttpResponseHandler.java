package com.melvovex.smaetrader.mmi.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvovex.smaetrader.mobile_core.utils.ThreadUtil;

/**
 * Volley callbacks for one chart request, tagged with the tab name and reqType. Errors are
 * ignored, so the progress bar stays visible.
 */
class ChartFragment$ChartHttpResponseHandler implements Response.ErrorListener, Response.Listener<String> {
    final ChartFragment fragment;
    String chartName;
    int requestType;

    public ChartFragment$ChartHttpResponseHandler(ChartFragment chartfragment, String s, int i) {
        this.fragment = chartfragment;
        chartName = "";
        chartName = s;
        requestType = i;
    }

    @Override
    public void onResponse(String response) {
        if (fragment.isDetached() || fragment.getActivity() == null) {
            return;
        } else {
            // Parsing is moved off the callback thread, and the result comes back through
            // messageHandler.
            ThreadUtil.execute(new ChartFragment$ChartHttpResponseHandler$1(this, response));
            return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }
}
