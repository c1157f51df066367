/*
 * Pager adapter over a fixed list of prebuilt views. Each view is itself the page object: it is
 * added to the container when instantiated and removed when destroyed. Titles come from the given
 * array by position.
 */
package com.melvovex.smaetrader.mmi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图表分页：每页一个视图，标题取自同一数组（ChartFragment 以 == 比较标题，须返回同一实例）
 */
public class ChartPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final String[] titles;

    public ChartPagerAdapter(List<View> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Since the page object is the view itself, an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns the array element itself, which the == comparison noted above depends on; titles
        // needs at least as many entries as there are pages.
        return titles[position];
    }
}
