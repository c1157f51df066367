/*
 * Parses one chart response into the fragment's containers, then posts a message to the fragment's
 * handler with the request type as what and the tab name as obj.
 */
package com.melvovex.smaetrader.mmi.fragment;

class ChartParseRunnable implements Runnable {
    final ChartHttpResponseHandler handler;
    private final String response;

    ChartParseRunnable(ChartHttpResponseHandler handler, String response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        // Parsing holds the fragment's monitor, so two runnables cannot fill containers at the
        // same time.
        synchronized (handler.fragment) {
            if (handler.chartName.equals("闪电图")) {
                handler.fragment.updateTickData(response);
            } else {
                handler.fragment.parseChartResponse(response, handler.chartName);
            }
        }
        handler.fragment.messageHandler.obtainMessage(handler.requestType, handler.chartName).sendToTarget();
    }
}
