/*
 * Secondary screen that hosts a single page fragment chosen by the FRAGMENTTYPE extra and stored
 * under the tag "sub". Every lookup uses that tag, and the page gets the first chance at
 * broadcasts, keys and touches. On each resume with a live connection, the activity makes sure UI
 * rules are loaded from MuchService before calling the page's onPrepare. RuleBack broadcasts
 * repeat this check. Connect errors switch the title to a prompt and schedule a re-login, and the
 * window is marked secure against screen capture.
 */
package com.melvovex.smaetrader.mmi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.DialogClickListener;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.fragment.BaseFragment;
import com.melvovex.smaetrader.mmi.fragment.ColorSettingFragment;
import com.melvovex.smaetrader.mmi.fragment.LimitedCloseFragment;
import com.melvovex.smaetrader.mmi.fragment.MarketCloseFragment;
import com.melvovex.smaetrader.mmi.fragment.MarketEditFragment;
import com.melvovex.smaetrader.mmi.fragment.NewsGroupFragment;
import com.melvovex.smaetrader.mmi.fragment.NoticeContentFragment;
import com.melvovex.smaetrader.mmi.fragment.MarketOpenFragment;
import com.melvovex.smaetrader.mmi.fragment.TraderInfoFragment;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

/**
 * 次级界面
 * 
 */
public class SubActivity extends BaseActivity {

	/* 帐号信息 */
	private TextView userNameView;
	private TextView companyNameView;

	/**
	 * Prompt text shown in place of the company and user names by showPrompt; showContent hides it
	 * again.
	 */
	private TextView infoView;

	/**
	 * Receiver for three actions; it is registered in onStart and released in onStop.
	 */
	private SubActionReceiver actionReceiver;

	/**
	 * Starts this activity with the caller's extras, which carry FRAGMENTTYPE to pick the page.
	 * Because of REORDER_TO_FRONT an existing instance is brought forward instead; onCreate does
	 * not run for it, so its page stays the same.
	 */
	public static void start(Context context, Bundle extras) {
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(context, SubActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * A new receiver is built on each call, paired with the unregisterReceiver in onStop.
	 */
	private void registerActionReceiver() {
		// 注册广播接受Activity
		IntentFilter intentFilter = new IntentFilter();
		actionReceiver = new SubActionReceiver(this);

		intentFilter.addAction("com.melvovex.smaetrader.wtjy");
		intentFilter.addAction("com.melvovex.smaetrader.xjjy");
		intentFilter.addAction("com.melvovex.smaetrader.ggcx");

		registerReceiver(actionReceiver, intentFilter);
	}

	/**
	 * If UI rules are not loaded, a progress message is shown and a query is sent to
	 * MuchService; the RuleBack broadcast then calls this method again. Once the rules are
	 * loaded, the page is prepared.
	 */
	private void queryUiRule() {
		if (!GlobalApplication.getInstance().isRuleLoaded()) {
			String msg = this.getString(R.string.socket_proc);
			showProgress(msg);
			Intent intent = new Intent();
			intent.setAction("com.melvovex.smaetrader.QueryUIRule");
			intent.setClass(this, MuchService.class);
			startService(intent);
		} else {
			FragmentManager fm = this.getSupportFragmentManager();
			// Finds the page under the "sub" tag; with no page there is nothing to prepare.
			BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("sub");
			if (fragment != null) {
				fragment.onPrepare();
			}
		}
	}

	/**
	 * Hides the company and user names and shows the given prompt, such as link_break after a
	 * connect error.
	 */
	public void showPrompt(int resId) {
		infoView.setText(resId);
		userNameView.setVisibility(View.GONE);
		companyNameView.setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void handleReceive(Context context, Intent receiverIntent) {
		FragmentManager fm = this.getSupportFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("sub");
		// The page's onReceive runs first, and the activity's branches run only when there is no
		// page or the page returns false.
		if (fragment == null || !fragment.onReceive(context, receiverIntent)) {
			String action = receiverIntent.getAction();
			if (action.equals("com.melvovex.smaetrader.ConnectError")) {
				hideProgress();
				showPrompt(R.string.link_break);
				scheduleReLogin(context);
			} else if (action.equals("com.melvovex.smaetrader.ElsewhereLogin")) {
				hideProgress();
				showElsewhereLoginDialog();
			} else if (action.equals("com.melvovex.smaetrader.LoginBack")) {
				hideProgress();
				showContent();
			} else if (action.equals("com.melvovex.smaetrader.RuleBack")) {
				hideProgress();
				// Checks the rules again: once loaded the page is prepared, and if they are still
				// not loaded another query is sent.
				queryUiRule();
			} else if (action.equals("com.melvovex.smaetrader.fhcw")) {
				PackageObj packageObj = receiverIntent.getParcelableExtra("BUNDLE_PACKAGE");
				int category = packageObj.getCategory();
				// Only category 3 produces the server-error message; other categories are ignored
				// here.
				if (category == 3) {
					hideProgress();
					this.showMessage(R.string.prompt_str, R.string.server_error);
				}
			}
		}
	}

	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		// Adds LoginBack, RuleBack and PushPrice to the base actions; PushPrice has no branch here
		// and only matters if the page consumes it.
		super.addReceiverActions(intentFilter);
		intentFilter.addAction("com.melvovex.smaetrader.LoginBack");
		intentFilter.addAction("com.melvovex.smaetrader.RuleBack");
		intentFilter.addAction("com.melvovex.smaetrader.PushPrice");
	}

	/**
	 * Replaces the page under the same "sub" tag and records the change on the back stack under
	 * the fragment's class name, so Back returns to the previous page.
	 */
	public void showFragment(BaseFragment fragment) {
		hideProgress();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.Containers, fragment, "sub");
		transaction.addToBackStack(fragment.getClass().getName());
		transaction.commit();
	}

	@Override
	protected void onConnectionLost() {
		FragmentManager fm = this.getSupportFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("sub");
		// A page whose handleBack returns true handles the loss itself; otherwise, or with no
		// page, the link-broken prompt is shown.
		if (fragment == null || !fragment.handleBack()) {
			showPrompt(R.string.link_break);
		}
	}

	/**
	 * 交易页面禁止截屏
	 */
	private void applyScreenSecurity() {
		// FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays;
		// it is set before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyScreenSecurity();
		setContentView(R.layout.activity_sub);

		initViewsAndFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FragmentManager fm = this.getSupportFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("sub");
		// The page may consume the key first; only otherwise does the default handling, including
		// Back, run.
		if (fragment != null && fragment.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// If the application's code map is empty after a state restore, the restore_error dialog
		// is shown.
		if (GlobalApplication.getInstance().getCodeMap().isEmpty()) {
			showMessage(R.string.prompt_str, R.string.restore_error, new DialogClickListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userName = GlobalApplication.getInstance().getSettings().getUserName();
		String accountNo = GlobalApplication.getInstance().getAccountNo();
		userNameView.setText(String.format("%s(%s)", userName, accountNo));
		companyNameView.setText(GlobalApplication.getInstance().getAccountInfo().getCompanyName());

		// Same order as the main screen: status 2 shows only the elsewhere-login dialog; otherwise
		// a live connection leads to the UI-rule check instead of a plain refresh, and a missing
		// one schedules a re-login.
		int loginStatus = GlobalApplication.getInstance().getLoginStatus();
		if (loginStatus == 2) {
			showElsewhereLoginDialog();
		} else if (ConnectionManager.getInstance().isConnected()) {
			queryUiRule();
		} else {
			scheduleReLogin(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerActionReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(actionReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FragmentManager fm = this.getSupportFragmentManager();
		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("sub");
		// With no page the touch is reported as not handled, and the activity's own touch handling
		// is not called.
		if (fragment != null) {
			return fragment.onTouch(event);
		} else {
			return false;
		}
	}

	public void initViewsAndFragment() {
		BaseFragment fragment = null;
		companyNameView = (TextView) findViewById(R.id.contains_companyName);
		userNameView = (TextView) findViewById(R.id.contains_userName);
		infoView = (TextView) findViewById(R.id.contains_info);

		Intent intent = getIntent();
		// Values 1 to 8 each pick one page, for example 5 gives MarketOpenFragment. The default 0
		// from a missing extra, or any other value, adds no page, so later lookups by the "sub"
		// tag find nothing.
		int fragmentType = intent.getIntExtra("FRAGMENTTYPE", 0);
		switch (fragmentType) {
		case 1:
			fragment = ColorSettingFragment.newInstance();
			break;
		case 2:
			fragment = MarketEditFragment.newInstance();
			break;
		case 3:
			fragment = NewsGroupFragment.newInstance();
			break;
		case 4:
			fragment = NoticeContentFragment.newInstance();
			break;
		case 5:
			fragment = MarketOpenFragment.newInstance();
			break;
		case 6:
			fragment = MarketCloseFragment.newInstance();
			break;
		case 7:
			fragment = LimitedCloseFragment.newInstance();
			break;
		case 8:
			fragment = TraderInfoFragment.newInstance();
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The first page is added, not replaced, and is not put on the back stack, unlike
			// pages opened through showFragment.
			transaction.add(R.id.Containers, fragment, "sub");
			transaction.commit();
		}
	}

	/**
	 * Reverses showPrompt once login is back.
	 */
	public void showContent() {
		userNameView.setVisibility(View.VISIBLE);
		companyNameView.setVisibility(View.VISIBLE);
		infoView.setVisibility(View.GONE);
	}
}
