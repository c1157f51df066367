package com.melvovex.smaetrader.mmi.fragment;

import com.melvovex.smaetrader.R;

/**
 * The trader list under a welcome title, shown before any trader was chosen.
 */
public class FirstUseFragment extends TraderListFragment {

    public static FirstUseFragment newInstance() {
        return new FirstUseFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_first_use;
    }
}
