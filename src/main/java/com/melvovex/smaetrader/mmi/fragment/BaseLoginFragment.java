/*
 * Drives the login screen: name and password fields, their clear buttons and the login and trader
 * buttons are bound to listeners built with this fragment. Reaching a station first resolves a
 * proxy address over HTTP, taking the site from the stored account or from cached accounts whose
 * user pattern matches the typed name, with replies going to ProxyCallback or LoginErrorListener;
 * applyProxy stores the resulting host and port in GlobalApplication. login then sends the trimmed
 * credentials to MuchService, and the LoginBack broadcast either saves the user and opens
 * MainActivity or shows the failure. Connection errors during progress and a category-3 fhcw
 * packet retry through autoLogin, and onPause records network state that onResume uses to decide
 * whether to clear the fields.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.data.AccountInfo;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;
import com.melvovex.smaetrader.mobile_core.utils.DataCache;
import com.melvovex.smaetrader.mobile_core.utils.Logger;
import com.melvovex.smaetrader.mobile_core.utils.NetworkUtils;
import com.melvovex.smaetrader.mobile_core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseLoginFragment extends BaseFragment {
    private Button loginButton;
    private Button traderButton;
    EditText nameEdit;
    EditText passwordEdit;

    ImageButton clearNameButton;
    ImageButton clearPasswordButton;
    /**
     * Starts false, so the first onResume always clears both fields.
     */
    private boolean networkAvailable = false;

    private View.OnTouchListener touchListener = new LoginTouchListener(this);
    private View.OnClickListener clickListener = new LoginClickListener(this);

    private void bindListeners() {
        this.loginButton.setOnClickListener(this.clickListener);
        ViewUtils.applyButtonStyle(this.loginButton);
        this.traderButton.setOnClickListener(this.clickListener);
        this.clearNameButton.setOnClickListener(this.clickListener);
        this.clearPasswordButton.setOnClickListener(this.clickListener);
        this.nameEdit.setOnTouchListener(this.touchListener);
        this.passwordEdit.setOnTouchListener(this.touchListener);
    }

    // the generated code is not used anywhere
    private void refreshCaptcha() {
        double d = Math.random();
        // The value falls in 1000 to 9999; a random of 0.5 gives 5500.
        String str = Integer.toString((int)(1000.0D + 9000.0D * d));
    }

    private com.android.volley.Response.ErrorListener createErrorListener() {
        return new LoginErrorListener(this);
    }

    void connectStation() {
        AccountInfo accountInfo = GlobalApplication.getInstance().getAccountInfo();
        // Old accounts go straight to the CID endpoint; other accounts pick their site from the
        // typed name.
        if (GlobalApplication.getInstance().isOldAccount()) {
            requestProxyForCid(accountInfo);
            return;
        }
        requestProxyByInput(accountInfo);
    }

    /**
     * Falls back to a string resource when the display name is null or empty; the result is used
     * as a dialog title.
     */
    final String getUserName() {
        String name = GlobalApplication.getInstance().getAccountInfo().getDisplayName();
        if ((name == null) || (name.length() <= 0)) {
            name = getActivity().getResources().getString(R.string.user_land);
        }
        return name;
    }

    /**
     * Always uses the stored account and the CID endpoint, whatever the old-account flag says.
     */
    private void autoLogin() {
        AccountInfo accountInfo = GlobalApplication.getInstance().getAccountInfo();
        requestProxyForCid(accountInfo);
    }

    private void requestProxyByInput(AccountInfo accountInfo) {
        // The stored account supplies the defaults, kept when no cached pattern matches.
        String siteServer = accountInfo.getHost();
        String sitePort = String.valueOf(accountInfo.getPort());
        String cid = accountInfo.getCid();

        DataCache dataCache = new DataCache(GlobalApplication.getInstance().getDatabase());
        ArrayList<AccountInfo> accounts = (ArrayList) dataCache.queryAccounts();
        String userName = this.nameEdit.getText().toString();
        // the last account whose pattern matches the user name decides the site
        Iterator<AccountInfo> it = accounts.iterator();
        while (true) {
            if (!it.hasNext()) { break; }
            AccountInfo account = it.next();
            String reg = account.getUserPattern();
            // Null or empty patterns are skipped, and matches needs the whole name to fit, so a
            // pattern of 8\d{5} accepts 812345 but not 812345x; an invalid pattern makes compile
            // throw.
            if ((reg != null) && (reg.length() > 0)) {
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(userName);
                if (m.matches()) {
                    siteServer = account.getHost();
                    sitePort = String.valueOf(account.getPort());
                    cid = account.getCid();
                }
            }
        }

        // The type parameter is always 0, and the values are inserted into the query as given.
        String url = String.format("http://%s:%s/MobileService/GetProxyAddressByCIDAndType?cid=%s&type=%s",
                siteServer, sitePort, cid, "0");
        Logger.debug("BaseLoginWindow", "url=" + url);
        BaseActivity activity = (BaseActivity)getActivity();
        activity.showProgress(getString(R.string.station_proc));
        // The progress dialog is shown before the request is sent, and the reply goes to
        // ProxyCallback or the error listener.
        activity.sendRequest(url, new ProxyCallback(this, activity), createErrorListener());
    }

    private void requestProxyForCid(AccountInfo accountInfo) {
        // Uses a different service path from requestProxyByInput, with the same cid and type
        // parameters.
        String url = String.format("http://%s:%s/SMAServer/ProxyAddressService.svc/GetProxyAddressByCID?cid=%s&type=%s",
                accountInfo.getHost(), String.valueOf(accountInfo.getPort()), accountInfo.getCid(), "0");
        Logger.debug("BaseLoginWindow", "url=" + url);
        BaseActivity activity = (BaseActivity)getActivity();
        activity.showProgress(getString(R.string.station_proc));
        activity.sendRequest(url, new ProxyCallback(this, activity), createErrorListener());
    }

    void applyProxy(String proxy)
    {
        // A null or empty proxy leaves the stored server unchanged.
        if ((proxy != null) && (proxy.length() > 0)) {
            // The split is at the first colon, so proxyhost:9000 gives host proxyhost and port
            // 9000; a value without a colon makes substring throw.
            int index = proxy.indexOf(":");
            String proxyHost = proxy.substring(0, index);
            String proxyPort = proxy.substring(index + 1);
            Logger.debug("BaseLoginWindow", String.format("setProxy=%s;Port=%s;", proxyHost, proxyPort));
            GlobalApplication.getInstance().setServerName(proxyHost);
            GlobalApplication.getInstance().setServerPort(proxyPort);
        }
    }

    protected void login() {
        ((BaseActivity)getActivity()).showProgress(getString(R.string.socket_proc));
        // Both values are trimmed, so leading or trailing spaces in the password are dropped too.
        String username = this.nameEdit.getText().toString().trim();
        String password = this.passwordEdit.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("USERNAME", username);
        intent.putExtra("PASSWORD", password);

        intent.setAction("com.melvovex.smaetrader.Login");
        intent.setClass(getActivity(), MuchService.class);

        getActivity().startService(intent);
    }

    @Override
    public boolean handleBack()
    {
        // Back is always consumed here and instead restarts the proxy lookup through autoLogin.
        refreshCaptcha();
        autoLogin();
        return true;
    }

    @Override
    protected void showLinkError()
    {
        // Overrides the base prompt title with the user's name.
        showDialog(getActivity(), getUserName(), R.string.link_err);
    }

    protected void enterMain() {
        // The session is reset before the logged-in flag is set, and finishing this activity keeps
        // it out of the back stack.
        GlobalApplication.getInstance().resetSession();
        GlobalApplication.getInstance().setLoggedIn(true);
        Intent intent = new Intent();
        intent.setClass(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    protected void disconnect()
    {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other fragments, views are bound here rather than in onActivityCreated, and
        // subclasses may override bindViews.
        View view = inflater.inflate(R.layout.guestinput_view, container, false);
        bindViews(view);
        return view;
    }

    protected void bindViews(View view) {
        this.loginButton = ((Button)view.findViewById(R.id.guestLand));
        this.traderButton = ((Button)view.findViewById(R.id.guestTrader));
        this.clearNameButton = ((ImageButton)view.findViewById(R.id.guest_delete1));
        this.clearPasswordButton = ((ImageButton)view.findViewById(R.id.guest_delete2));
        this.nameEdit = ((EditText)view.findViewById(R.id.nameEdit));
        this.passwordEdit = ((EditText)view.findViewById(R.id.passwordEdit));
        bindListeners();
    }

    protected void saveUser(String userName)
    {
        GlobalApplication.getInstance().getSettings().setUserName(userName);
        GlobalApplication.getInstance().saveSettings();
    }

    @Override
    public boolean onReceive(Context context, Intent intent)
    {
        BaseActivity activity = (BaseActivity)getActivity();
        String action = intent.getAction();

        if (action.equals("com.melvovex.smaetrader.LoginBack")) {
            activity.hideProgress();
            Bundle extras = intent.getExtras();
            int retCode = extras.getInt("RETCODE");
            String userName = extras.getString("USERNAME");
            // The failure message is built on every reply but shown only when the return code is
            // not 1.
            String message = String.format("用户名：%s;\n登录失败：%s", userName, extras.getString("MSG"));
            // A return code of 1 saves the name and enters the main screen; any other value shows
            // the failure dialog.
            if (retCode == 1) {
                saveUser(userName);
                enterMain();
            } else {
                refreshCaptcha();
                showDialog(getActivity(), getUserName(), message);
            }
            return true;
        }if (action.equals("com.melvovex.smaetrader.fhcw"))
        {
            PackageObj packet = (PackageObj)intent.getParcelableExtra("BUNDLE_PACKAGE");
            // Only category 3 triggers a retry, but packets of every category are reported as
            // handled.
            int errCode = packet.getCategory();
            if (errCode == 3) {
                refreshCaptcha();
                activity.hideProgress();
                autoLogin();
            }
            return true;
        }if ((action.equals("com.melvovex.smaetrader.ConnectError")) &&
                activity.isProgressShowing()) {
            refreshCaptcha();
            activity.hideProgress();
            autoLogin();
            return true;
        }

        return super.onReceive(context, intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The fields are cleared unless the last onPause found a network.
        if (!this.networkAvailable) {
            this.nameEdit.requestFocus();
            this.nameEdit.setText("");
            this.clearNameButton.setVisibility(View.INVISIBLE);
            this.passwordEdit.setText("");
            this.clearPasswordButton.setVisibility(View.INVISIBLE);
            refreshCaptcha();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The stored flag is read by the next onResume.
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext()))
            this.networkAvailable = true;
        else
            this.networkAvailable = false;
    }
}
