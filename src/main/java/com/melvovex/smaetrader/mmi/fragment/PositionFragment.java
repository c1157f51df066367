/*
 * Position page: two helper views draw the summary and the detail list inside this fragment's
 * layout. Showing the page sends a position query through MuchService, onPrepare redraws both
 * views, and pushed prices go to both views so current prices and floating profit stay up to date.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mmi.position.PositionDetailView;
import com.melvovex.smaetrader.mmi.position.PositionSummaryView;

/**
 * 持仓：持仓汇总和持仓明细，挂单按钮转到限价单页。显示时向服务器查询持仓（回应后 PushRefresh 调 onPrepare 重画），
 * 行情推送时刷新现价和浮动盈亏。
 */
public class PositionFragment extends BaseHqtsFragment {
    private PositionSummaryView summaryView;
    private PositionDetailView detailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_position, container, false);
        v.findViewById(R.id.position_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showOrderFragment();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views need getView(), so they are built here, after onCreateView. onPrepare and
        // onPricesPushed use them and must not run before this.
        summaryView = new PositionSummaryView(getActivity(), getView());
        detailView = new PositionDetailView(getActivity(), getView());
    }

    @Override
    public void onPrepare() {
        // The summary is loaded before the detail list.
        summaryView.loadSummary();
        detailView.loadPositions();
    }

    @Override
    public void onRefresh() {
        Intent intent = new Intent();
        intent.setAction("com.melvovex.smaetrader.QueryPosition");
        intent.setClass(getActivity(), MuchService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible sends a new query; hiding does nothing.
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    protected void onPricesPushed(String[] codes) {
        // Both views get the same array of pushed goods codes.
        summaryView.refreshPrices(codes);
        detailView.refreshPrices(codes);
    }
}
