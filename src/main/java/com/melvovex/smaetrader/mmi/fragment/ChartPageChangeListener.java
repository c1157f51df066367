/*
 * Reloads the chart whenever a tab is selected; the scroll callbacks do nothing.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.support.v4.view.ViewPager;

class ChartPageChangeListener implements ViewPager.OnPageChangeListener {
    final ChartFragment fragment;

    ChartPageChangeListener(ChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int index) {
        fragment.activity.cancelRequests();
        // Request type 2 makes the later redraw a first load, which resets the new page's axis
        // margin and start index.
        fragment.showLoadingAndRequest(fragment.goodsCode, fragment.getChartNameAt(index), 2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
