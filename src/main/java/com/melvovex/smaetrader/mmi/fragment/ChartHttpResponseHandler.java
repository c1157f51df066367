/*
 * Volley callbacks for one chart request, keeping the fragment, chart name and request type. A
 * response is passed, as raw text, to a ChartParseRunnable through ThreadUtil.execute, unless the
 * fragment is detached or has no activity. Errors are ignored.
 */
package com.melvovex.smaetrader.mmi.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvovex.smaetrader.mobile_core.utils.ThreadUtil;

class ChartHttpResponseHandler implements Response.ErrorListener, Response.Listener<String> {
    final ChartFragment fragment;
    String chartName;
    int requestType;

    public ChartHttpResponseHandler(ChartFragment fragment, String chartName, int requestType) {
        this.fragment = fragment;
        this.chartName = chartName;
        this.requestType = requestType;
    }

    @Override
    public void onResponse(String response) {
        // Drops responses that arrive after the fragment has left its activity, so parsing never
        // starts for a page that is gone.
        if (fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        ThreadUtil.execute(new ChartParseRunnable(this, response));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
