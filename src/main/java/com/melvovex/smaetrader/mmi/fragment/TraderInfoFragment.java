/*
 * Builds the trader details screen from the account held by GlobalApplication, formatting company
 * name, display name, cid, exchange, host and port, in that order, into the trader_info_text
 * string resource.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;

/**
 * Shows the chosen trader.
 */
public class TraderInfoFragment extends BaseFragment {

    public static TraderInfoFragment newInstance() {
        return new TraderInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trader_info, container, false);
        // Reads the account set earlier, as TraderListFragment does when a row is picked; the text
        // is fixed when the view is created and does not follow later changes.
        AccountInfo info = GlobalApplication.getInstance().getAccountInfo();
        ((TextView) view.findViewById(R.id.trader_info)).setText(getString(R.string.trader_info_text,
                info.getCompanyName(), info.getDisplayName(), info.getCid(), info.getExchange(),
                info.getHost(), info.getPort()));
        return view;
    }
}
