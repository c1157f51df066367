/*
 * Shows an about screen whose title and arrow views share one click listener, which is built with
 * a reference to this fragment. The layout is inflated in onCreateView, but the views are looked
 * up and the listener attached only in onActivityCreated, once getView returns the inflated tree.
 * showStatement fetches the statement text for the host activity and shows it in a single-button
 * alert through BaseFragment's dialog helper.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.TradeUtils;

public class AboutFragment extends BaseFragment {
    private View rootView;
    private TextView titleView;
    private TextView arrowView;
    private FragmentActivity activity;
    /**
     * A single listener instance serves both the title and the arrow view, so either tap is
     * handled the same way.
     */
    private View.OnClickListener clickListener = new AboutClickListener(this);

    private void initViews() {
        // The id is used as spelled in the layout resources.
        this.titleView = ((TextView) this.rootView.findViewById(R.id.statementTilte));
        this.arrowView = ((TextView) this.rootView.findViewById(R.id.aboutArrow));
        bindListeners();
    }

    private void bindListeners() {
        this.titleView.setOnClickListener(this.clickListener);
        this.arrowView.setOnClickListener(this.clickListener);
    }

    final void showStatement() {
        // activity is assigned in onActivityCreated, so a call before that point passes null here.
        String tips = TradeUtils.getStatement(this.activity);
        showDialog(this.activity, R.string.statement, tips);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onPrepare() {
        onReady();
    }

    private void onReady(){

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields must be set before initViews, which dereferences rootView to find the child
        // views.
        this.activity = getActivity();
        this.rootView = getView();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
