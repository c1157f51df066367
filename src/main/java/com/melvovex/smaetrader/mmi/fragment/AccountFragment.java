/*
 * Shows the account's funds and risk figures, computed from the app-wide portfolio plus the
 * floating profit of every held position in the shared code map. refreshAccount is the one method
 * that reads this shared state and writes the seven text views. It runs when onPrepare finds the
 * rules loaded, when the RuleBack broadcast arrives, and when a price push touches a code that has
 * positions. Becoming visible only asks MuchService for a position query, and a connection error
 * resets the session and blanks the views. Views are bound in onActivityCreated, so refreshAccount
 * and clearValues need that to have run first.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountData;
import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.data.PositionItem;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.utils.IndicatorUtil;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountFragment extends BaseHqtsFragment {
    private BaseActivity activity;
    private View rootView;
    TextView equityView;
    TextView cashView;
    TextView frozenView;
    TextView totalView;
    TextView profitView;
    TextView valueView;
    TextView ratioView;

    private void initViews() {
        // The layout ids map in order to total, equity, floating profit, value, cash, frozen and
        // risk ratio.
        this.totalView = ((TextView) this.rootView.findViewById(R.id.accountItem11));
        this.equityView = ((TextView) this.rootView.findViewById(R.id.accountItem21));
        this.profitView = ((TextView) this.rootView.findViewById(R.id.accountItem31));
        this.valueView = ((TextView) this.rootView.findViewById(R.id.accountItem41));
        this.cashView = ((TextView) this.rootView.findViewById(R.id.accountItem51));
        this.frozenView = ((TextView) this.rootView.findViewById(R.id.accountItem61));
        this.ratioView = ((TextView) this.rootView.findViewById(R.id.accountItem71));
    }

    private void refreshAccount() {
        HashMap<String, GoodsInfo> codeMap = GlobalApplication.getInstance().getCodeMap();

        AccountData accountData = GlobalApplication.getInstance().getPortfolio();

        // Starts at zero, so an account with no positions shows a profit of 0 in black.
        double worth = 0.0D;
        double balance = NumberUtils.toDouble(accountData.getRemainMargin());
        double frozen = NumberUtils.toDouble(accountData.getFreezeMargin());
        double margin = NumberUtils.toDouble(accountData.getEngrossMargin());
        double outstanding = NumberUtils.toDouble(accountData.getLockMargin());
        double marketValue = NumberUtils.toDouble(accountData.getMarketValue());

        // sum the floating profit of every open position
        for (Map.Entry<String, GoodsInfo> goodsInfoEntry : codeMap.entrySet()) {
            GoodsInfo goodsInfo = goodsInfoEntry.getValue();
            if (goodsInfo != null) {
                ArrayList<PositionItem> positions = goodsInfo.getPositions();
                if (positions.size() > 0) {
                    for (int i = 0; i < positions.size(); i++) {
                        PositionItem position = positions.get(i);
                        String openDirection = position.getDirection();
                        double openPrice = position.getOpenPrice();
                        double quantity = NumberUtils.toDouble(position.getVolume());
                        // The per-dot float is looked up for each position by the instrument's oid
                        // and the position's direction.
                        double perDotFloat = MarketFragment.getPerDotFloat(goodsInfo.getOid(), openDirection);
                        double closePrice;
                        // A position whose direction is "b" in any letter case is priced at the
                        // bid, and every other direction at the ask.
                        if (openDirection.equalsIgnoreCase("b")) {
                            closePrice = NumberUtils.toDouble(goodsInfo.getBidPrice());
                        } else {
                            closePrice = NumberUtils.toDouble(goodsInfo.getAskPrice());
                        }
                        // Each position's profit is added to the running total, so positions in
                        // several instruments net out against each other.
                        double profit = IndicatorUtil.calcProfit(closePrice, openPrice, quantity, openDirection, goodsInfo.getGoodsUnit(), perDotFloat, goodsInfo.getMultiPrice());
                        worth += profit;
                    }
                }
            }
        }
        // The text colour follows the sign of the total: the up colour when positive, the down
        // colour when negative, and black only when it is exactly zero.
        if (worth > 0.0D)
            this.profitView.setTextColor(GlobalApplication.getInstance().getUpColor());
        else if (worth < 0.0D)
            this.profitView.setTextColor(GlobalApplication.getInstance().getDownColor());
        else {
            this.profitView.setTextColor(getResources().getColor(R.color.black));
        }

        // Total worth adds floating profit to occupied, frozen and remaining margin; with worth
        // -50, margin 1000, frozen 200 and balance 800 it is 1950.
        double totalWorth = worth + margin + frozen + balance;
        // The risk type is parsed as a double and truncated to int, and the last two inputs are
        // always passed as zero.
        double riskRate = IndicatorUtil.calcRiskRate((int)NumberUtils.toDouble(GlobalApplication.getInstance().getRiskType()), totalWorth, balance, outstanding, marketValue, 0.0D, 0.0D);

        // Equity leaves out floating profit, so the example above shows 2000 here against a total
        // of 1950.
        this.equityView.setText(TradeUtils.getMoneyFormat().format(margin + frozen + balance));
        this.cashView.setText(TradeUtils.getMoneyFormat().format(balance));
        this.frozenView.setText(TradeUtils.getMoneyFormat().format(frozen));
        this.totalView.setText(TradeUtils.getMoneyFormat().format(totalWorth));
        this.profitView.setText(TradeUtils.getMoneyFormat().format(worth));
        // Value is occupied margin plus floating profit, 950 in the same example.
        this.valueView.setText(TradeUtils.getMoneyFormat().format(margin + worth));
        // The risk rate is scaled by 100 before money formatting, so a rate of 0.125 is formatted
        // as 12.5 and followed by a percent sign.
        this.ratioView.setText(TradeUtils.getMoneyFormat().format(riskRate * 100.0D) + "%");
    }

    @Override
    public void onRefresh() {
        // Only starts a QueryPosition request to MuchService; the views are not redrawn here.
        Intent intent = new Intent();
        intent.setAction("com.melvovex.smaetrader.QueryPosition");
        intent.setClass(this.activity, MuchService.class);
        this.activity.startService(intent);
    }

    public void clearValues() {
        this.equityView.setText("");
        this.cashView.setText("");
        this.frozenView.setText("");
        this.totalView.setText("");
        this.profitView.setText("");
        this.valueView.setText("");
        this.ratioView.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onPrepare() {
        // When the rules are not loaded yet, a progress dialog is shown and the rules are
        // requested, and the RuleBack branch of onReceive later hides it and draws the figures.
        if (!GlobalApplication.getInstance().isRuleLoaded()) {
            this.activity.showProgress(getString(R.string.socket_proc));
            Intent intent = new Intent();
            intent.setAction("com.melvovex.smaetrader.QueryUIRule");
            intent.setClass(this.activity, MuchService.class);
            this.activity.startService(intent);
        } else {
            refreshAccount();
        }
    }

    @Override
    protected void onPricesPushed(String[] codes) {
        HashMap<String, GoodsInfo> codeMap = GlobalApplication.getInstance().getCodeMap();
        // Pushed codes with no entry or with no positions are skipped, and the loop stops at the
        // first match, so one push redraws at most once.
        for (int i = 0; i < codes.length; i++)
            if (codeMap.get(codes[i]) != null && codeMap.get(codes[i]).getPositions().size() > 0) {
                refreshAccount();
                break;
            }
    }

    @Override
    public boolean onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // RuleBack is reported as handled; ConnectError returns false after clearing state.
        if (action.equals("com.melvovex.smaetrader.RuleBack"))
        {
            this.activity.hideProgress();
            refreshAccount();
            return true;
        }
        if (action.equals("com.melvovex.smaetrader.ConnectError"))
        {
            // The session is reset before the views are blanked, so stale figures are not left on
            // screen.
            GlobalApplication.getInstance().resetSession();
            clearValues();
            return false;
        }
        // Other actions, including PushPrice, go to BaseHqtsFragment.
        return super.onReceive(context, intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A query runs only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast needs the host to be a BaseActivity; any other host throws ClassCastException
        // here.
        this.activity = ((BaseActivity)getActivity());
        this.rootView = getView();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
