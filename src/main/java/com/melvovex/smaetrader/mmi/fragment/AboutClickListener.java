/*
 * Click handler that asks its about fragment to show the statement, whichever view it is attached
 * to.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;

/**
 * 关于：点击标题或箭头显示免责声明
 */
class AboutClickListener implements View.OnClickListener {
    private final AboutFragment fragment;

    AboutClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showStatement();
    }
}
