/*
 * Main trading screen: a bottom tab bar and a popup menu switch between ten fragments declared in
 * the layout, showing one at a time. Tab and popup clicks go to listener objects that call back
 * into switchFragment. Broadcasts reach handleReceive, where the shown fragment gets the first
 * chance to consume them before the activity handles connection errors, logins elsewhere and
 * server errors. Each resume refreshes the title bar. It then shows the elsewhere-login dialog,
 * refreshes and prepares the shown fragment, or schedules a re-login, depending on login status
 * and the connection.
 */
package com.melvovex.smaetrader.mmi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.DialogClickListener;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.fragment.BaseFragment;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity {

    /* 帐号信息 */
    private TextView userNameView;
    private TextView companyNameView;

    private TextView promptView;

    RelativeLayout bottomBar;
    private Button marketButton;
    private Button accountButton;
    private Button positionButton;
    private Button chartButton;
    private Button moreButton;

    private View popupView;
    PopupWindow popupWindow;

    private Button popCloseButton;
    private Button popNoticeButton;
    private Button popSettingButton;
    private Button popAboutButton;
    private Button popNewsButton;

    /**
     * Found by ID in onCreate from fragments declared in activity_main; showFragment hides all ten
     * in one transaction before showing the chosen one.
     */
    BaseFragment marketFragment;
    BaseFragment chartFragment;
    BaseFragment accountFragment;
    BaseFragment positionFragment;
    private BaseFragment orderFragment;
    BaseFragment closedFragment;
    BaseFragment noticeFragment;
    BaseFragment settingFragment;
    BaseFragment aboutFragment;
    BaseFragment newsFragment;

    private MainActionReceiver actionReceiver;
    /**
     * Fragment last passed to showFragment; null until onStart shows the market fragment, so every
     * method that delegates to it checks for null first.
     */
    BaseFragment currentFragment = null;
    /**
     * Tab button currently marked selected; it starts as the market button in onCreate, and
     * showChartForGoods deselects it before moving the selection to the chart button.
     */
    View selectedTabView;
    View selectedPopupView;

    private View.OnClickListener tabClickListener = new TabClickListener(this);
    private View.OnClickListener popupClickListener = new PopupClickListener(this);

    /**
     * Closes any progress display, then hides all ten fragments and shows only the given one in a
     * single committed transaction, so one fragment is visible afterwards; it does not call
     * onPrepare, which switchFragment adds.
     */
    private void showFragment(BaseFragment fragment) {
        hideProgress();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(marketFragment);
        transaction.hide(aboutFragment);
        transaction.hide(chartFragment);
        transaction.hide(accountFragment);
        transaction.hide(positionFragment);
        transaction.hide(settingFragment);
        transaction.hide(newsFragment);
        transaction.hide(orderFragment);
        transaction.hide(closedFragment);
        transaction.hide(noticeFragment);
        transaction.show(fragment);
        transaction.commit();
        // From here on, broadcasts, touches and connection-loss handling are delegated to this
        // fragment.
        currentFragment = fragment;
    }

    /**
     * Wraps the popupView inflated in onCreate, so it needs onCreate to have run; the popup is
     * full width, takes its height from the pop_munu_height dimension, and is focusable so it
     * receives key input.
     */
    PopupWindow createPopupWindow(Context context) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        Resources resources = getResources();
        popupWindow.setHeight(resources.getDimensionPixelSize(R.dimen.pop_munu_height));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return popupWindow;
    }

    /**
     * Shows the fragment and then calls its onPrepare; the chart, market and order entry points
     * below all go through here.
     */
    void switchFragment(BaseFragment fragment) {
        showFragment(fragment);
        prepareCurrentFragment();
    }

    /**
     * Builds a new MainActionReceiver for seven actions on each call; onStart calls it and onStop
     * unregisters it, so each start registers a fresh receiver in place of the one released at the
     * last stop.
     */
    private void registerActionReceiver() {
        //注册广播接受Activity
        IntentFilter intentFilter = new IntentFilter();
        actionReceiver = new MainActionReceiver(this);

        intentFilter.addAction("com.melvovex.smaetrader.qxdy");
        intentFilter.addAction("com.melvovex.smaetrader.hqts");
        intentFilter.addAction("com.melvovex.smaetrader.wtjy");
        intentFilter.addAction("com.melvovex.smaetrader.xjjy");
        intentFilter.addAction("com.melvovex.smaetrader.pccx");
        intentFilter.addAction("com.melvovex.smaetrader.ggcx");
        intentFilter.addAction("com.melvovex.smaetrader.xtjc");

        registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Calls onRefresh on the current fragment; onResume calls this just before
     * prepareCurrentFragment.
     */
    private void refreshCurrentFragment() {
        if (currentFragment != null) {
            currentFragment.onRefresh();
        }
    }

    /**
     * Asks the shown fragment to prepare itself; it does nothing before onStart has set
     * currentFragment.
     */
    private void prepareCurrentFragment() {
        if (currentFragment != null) {
            currentFragment.onPrepare();
        }
    }

    /**
     * Hides the company and user names and shows one prompt text in their place, such as the
     * link-broken message; showTitleBar switches back.
     */
    public void showPrompt(int resId) {
        companyNameView.setVisibility(View.GONE);
        userNameView.setVisibility(View.GONE);

        promptView.setVisibility(View.VISIBLE);
        promptView.setText(resId);
    }

    @Override
    protected void handleReceive(Context context, Intent receiverIntent) {
        // When the shown fragment's onReceive returns true, the broadcast is consumed and none of
        // the branches below run.
        if (currentFragment != null && currentFragment.onReceive(context, receiverIntent)) {
            return;
        }

        String action = receiverIntent.getAction();
        // PushRefresh only asks the current fragment to prepare again.
        if (action.equals("com.melvovex.smaetrader.PushRefresh")) {
            prepareCurrentFragment();
        } else if (action.equals("com.melvovex.smaetrader.ConnectError")) {
            // On a connect error the progress display closes, the title bar switches to the
            // link-broken prompt, and a re-login is scheduled.
            hideProgress();
            showPrompt(R.string.link_break);
            scheduleReLogin(context);
        } else if (action.equals("com.melvovex.smaetrader.ElsewhereLogin")) {
            hideProgress();
            showElsewhereLoginDialog();
        } else if (action.equals("com.melvovex.smaetrader.LoginBack")) {
            // A completed login restores the title bar that showPrompt replaced.
            hideProgress();
            showTitleBar();
        } else if (action.equals("com.melvovex.smaetrader.RuleBack")) {
            hideProgress();
        } else if (action.equals("com.melvovex.smaetrader.fhcw")) {
            // Only a package whose category is 3 produces the server-error message; other
            // categories that arrive with this action are ignored here.
            PackageObj packageObj = receiverIntent.getParcelableExtra("BUNDLE_PACKAGE");
            int category = packageObj.getCategory();
            if (category == 3) {
                hideProgress();
                this.showMessage( R.string.prompt_str, R.string.server_error );
            }
        }
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        // Adds five actions to the base set; GoodsBack and PushPrice have no branch in
        // handleReceive, so they take effect only if the shown fragment consumes them.
        super.addReceiverActions(intentFilter);
        intentFilter.addAction("com.melvovex.smaetrader.PushRefresh");
        intentFilter.addAction("com.melvovex.smaetrader.LoginBack");
        intentFilter.addAction("com.melvovex.smaetrader.GoodsBack");
        intentFilter.addAction("com.melvovex.smaetrader.RuleBack");
        intentFilter.addAction("com.melvovex.smaetrader.PushPrice");
    }

    /**
     * 显示指定品种的K线图
     */
    public void showChartForGoods(String marketCode, String goodsCode) {
        // The goods code goes under GOODSCODE into the chart fragment's own extras bundle before
        // the switch, so it is in place when switchFragment calls onPrepare.
        if (chartFragment != null) {
            Bundle extras = chartFragment.getExtras();
            extras.putString("GOODSCODE", goodsCode);
            // Moves the tab highlight to the chart button, as if the user had tapped it.
            selectedTabView.setSelected(false);
            chartButton.setSelected(true);
            selectedTabView = chartButton;
            switchFragment(chartFragment);
        }
    }

    @Override
    protected void onConnectionLost() {
        // A fragment whose handleBack returns true handles the loss itself; otherwise, and also
        // when no fragment is shown yet, the link-broken prompt appears.
        if (currentFragment == null || !currentFragment.handleBack()) {
            showPrompt(R.string.link_break);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Registers this instance with the application object.
        GlobalApplication.getInstance().setMainActivity(this);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        marketFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_market);
        chartFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_chart);
        accountFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_account);
        positionFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_position);
        orderFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_guadan);
        closedFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_closed);
        noticeFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_notice);
        settingFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_setting);
        aboutFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_about);
        newsFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.fragment_news);

        companyNameView = (TextView) findViewById(R.id.main_companyName);
        userNameView = (TextView) findViewById(R.id.main_userName);
        promptView = (TextView) findViewById(R.id.main_info);

        bottomBar = (RelativeLayout) findViewById(R.id.MainBottom);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because it becomes the content of the popup built by
        // createPopupWindow, not part of this layout.
        popupView = inflater.inflate(R.layout.pop_bottom_view, null);

        marketButton = (Button) findViewById(R.id.MarketButton);
        accountButton = (Button) findViewById(R.id.AccountButton);
        positionButton = (Button) findViewById(R.id.PositionButton);
        chartButton = (Button) findViewById(R.id.ChartButton);
        moreButton = (Button) findViewById(R.id.MoreButton);

        //pop view
        popCloseButton = (Button) popupView.findViewById(R.id.pop_closeButton);
        popNoticeButton = (Button) popupView.findViewById(R.id.pop_noticeButton);
        popSettingButton = (Button) popupView.findViewById(R.id.pop_settingButton);
        popAboutButton = (Button) popupView.findViewById(R.id.pop_aboutButton);
        popNewsButton = (Button) popupView.findViewById(R.id.pop_newsButton);

        // All five tab buttons share one listener and all five popup buttons share another; the
        // listener tells the buttons apart.
        marketButton.setOnClickListener(tabClickListener);
        accountButton.setOnClickListener(tabClickListener);
        positionButton.setOnClickListener(tabClickListener);
        chartButton.setOnClickListener(tabClickListener);
        moreButton.setOnClickListener(tabClickListener);

        popCloseButton.setOnClickListener(popupClickListener);
        popNoticeButton.setOnClickListener(popupClickListener);
        popSettingButton.setOnClickListener(popupClickListener);
        popAboutButton.setOnClickListener(popupClickListener);
        popNewsButton.setOnClickListener(popupClickListener);

        // The news entry in the popup is hidden for an old account and shown otherwise.
        if (GlobalApplication.getInstance().isOldAccount()) {
            popNewsButton.setVisibility(View.GONE);
        } else {
            popNewsButton.setVisibility(View.VISIBLE);
        }

        // The market tab starts selected, to match the market fragment that onStart shows first.
        selectedTabView = marketButton;
        selectedTabView.setSelected(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the application's exit dialog and returns true, so the default Back handling
        // never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GlobalApplication.getInstance().showExitDialog(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // If the application's code map is empty after a state restore, the restore_error dialog
        // is shown with a DialogClickListener.
        if (GlobalApplication.getInstance().getCodeMap().isEmpty()) {
            showMessage(R.string.prompt_str, R.string.restore_error, new DialogClickListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String userName = GlobalApplication.getInstance().getSettings().getUserName();
        String accountNo = GlobalApplication.getInstance().getAccountNo();
        // With user name "user" and account "8001", the title reads "user(8001)".
        userNameView.setText(String.format("%s(%s)", userName, accountNo));
        companyNameView.setText(GlobalApplication.getInstance().getAccountInfo().getCompanyName());

        showTitleBar();

        // Status 2 takes priority and shows only the elsewhere-login dialog. Otherwise a live
        // connection refreshes and then prepares the shown fragment, and a missing one schedules a
        // re-login.
        int loginStatus = GlobalApplication.getInstance().getLoginStatus();
        if (loginStatus == 2) {
            showElsewhereLoginDialog();
        } else if (ConnectionManager.getInstance().isConnected()) {
            refreshCurrentFragment();
            prepareCurrentFragment();
        } else {
            scheduleReLogin(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerActionReceiver();

        // Only the first start shows the market fragment. It uses showFragment, not
        // switchFragment, so preparation comes from the onResume that follows.
        if (currentFragment == null) {
            showFragment(marketFragment);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the receiver registered in onStart.
        unregisterReceiver(actionReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the shown fragment, and its result is returned; the activity's own
        // handling runs only while no fragment is shown.
        if (currentFragment != null) {
            return currentFragment.onTouch(event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Reverses showPrompt and shows the company and user names again.
     */
    public void showTitleBar() {
        companyNameView.setVisibility(View.VISIBLE);
        userNameView.setVisibility(View.VISIBLE);
        promptView.setVisibility(View.GONE);
    }

    /**
     * Like showOrderFragment, this is guarded against a null fragment and does not move
     * selectedTabView, unlike showChartForGoods.
     */
    public void showMarketFragment() {
        if (marketFragment != null) {
            switchFragment(marketFragment);
        }
    }

    public void showOrderFragment() {
        if (orderFragment != null) {
            switchFragment(orderFragment);
        }
    }
}
