package com.melvovex.smaetrader.mmi.fragment;

import android.support.v4.view.ViewPager;

/**
 * Each page change cancels pending requests and loads the new tab with a full redraw.
 */
class ChartFragment$3 implements ViewPager.OnPageChangeListener {
    final ChartFragment fragment;

    ChartFragment$3(ChartFragment chartfragment) {
        this.fragment = chartfragment;
    }

    @Override
    public void onPageSelected(int index) {
        fragment.activity.cancelRequests();
        fragment.showLoadingAndRequest(fragment.goodsCode, fragment.getChartNameAt(index), 2);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
