/*
 * Receives the message posted after a chart response is parsed and redraws the fragment, but only
 * when that response's tab is still the one shown.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melvovex.smaetrader.mobile_core.utils.Logger;

class ChartMessageHandler extends Handler {
    final ChartFragment fragment;

    ChartMessageHandler(ChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        String chartName = (String) msg.obj;
        String tab = fragment.getCurrentChartName();
        Logger.debug("ChartFragment", String.format("handleMessage:chartName=%s,tab=%s", chartName, tab));
        // A response for a tab the user has left is ignored and leaves the progress bar as it is.
        if (chartName.equals(tab)) {
            fragment.progressBar.setVisibility(View.GONE);
            // The what field carries the request type. Types 0 and 1 redraw in place, while type 2
            // also resets the axis margin and start index.
            switch (msg.what) {
                case 0:
                case 1:// 如果为自动拉最新一条交易数据
                    fragment.refreshChart(false);
                    break;
                case 2:// 如果为切换Tab
                    fragment.refreshChart(true);
                    break;
            }
        }
    }

}
