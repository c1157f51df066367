/*
 * Base for screens that share session broadcasts, a timed progress dialog, alert dialogs and
 * request cancellation. onStart registers a fresh ActivityReceiver for the actions that
 * addReceiverActions puts into the filter. onStop removes it and cancels this activity's requests,
 * so subclasses get session events only while started. showProgress and hideProgress share one
 * dialog and one Handler-posted timeout task; the task is rescheduled on each show and removed on
 * each hide and on destroy.
 */
package com.melvovex.smaetrader.business.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.android.volley.Response;
import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mmi.TraderActivity;
import com.melvovex.smaetrader.mobile_core.connection.RequestManager;
import com.melvovex.smaetrader.mobile_core.utils.DialogHelper;
import com.melvovex.smaetrader.mobile_core.utils.NetworkUtils;

public abstract class BaseActivity extends FragmentActivity {
	private DialogHelper dialogHelper = new DialogHelper();
	private ProgressDialog progressDialog;
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		applyKeepScreenOn();
	}

	protected abstract void onConnectionLost();

	private ActivityReceiver sessionReceiver = null;

	protected abstract void handleReceive(Context context, Intent intent);

	/**
	 * Subclasses can override this to add their own actions, and calling super keeps the three
	 * session actions. A null filter is ignored.
	 */
	protected void addReceiverActions(IntentFilter filter) {
		if (filter != null) {
			filter.addAction("com.melvovex.smaetrader.ConnectError");
			filter.addAction("com.melvovex.smaetrader.ElsewhereLogin");
			filter.addAction("com.melvovex.smaetrader.fhcw");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Any receiver left from an earlier start is dropped first, so two are never registered at
		// once.
		if (sessionReceiver != null) {
			unregisterReceiver(sessionReceiver);
		}
		sessionReceiver = new ActivityReceiver(this);
		IntentFilter filter = new IntentFilter();
		addReceiverActions(filter);
		registerReceiver(sessionReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The receiver is unregistered before dialogs are cleared and pending requests tagged with
		// this activity are cancelled.
		unregisterReceiver(sessionReceiver);
		clearDialogs();
		sessionReceiver = null;
		cancelRequests();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimeout();
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (IllegalArgumentException ex) {
			// Only the not-registered error, as from a second unregister, is ignored; any other
			// IllegalArgumentException is rethrown.
			if (ex.getMessage().contains("Receiver not registered")) {
			} else {
				throw ex;
			}
		}
	}

	public void cancelRequests() {
		RequestManager.cancelAll(this);
	}

	public void checkNetwork() {
		// The dialog and its timeout are gone before onConnectionLost runs.
		hideProgress();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			onConnectionLost();
		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			try {
				// If dismiss throws, the error is printed and the timeout below is still
				// cancelled.
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		cancelTimeout();
	}

	public void cancelTimeout() {
		handler.removeCallbacks(timeoutTask);
	}

	public void showProgress(CharSequence charSequence) {
		// A dialog that is still visible is dismissed before the field is replaced, so the old
		// spinner is not left on screen.
		if (progressDialog != null && progressDialog.isShowing())
			hideProgress();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(charSequence);
		progressDialog.show();

		cancelTimeout();
		// timeoutTask fires 50000 ms (50 s) after the dialog shows, unless hideProgress runs
		// first.
		scheduleTimeout(50000);
	}

	/**
	 * The Handler is created with the activity, so posted tasks run on the looper of the thread
	 * that built it.
	 */
	private Handler handler = new Handler();
	private Runnable timeoutTask = new ActivityRunnable(BaseActivity.this);

	private void scheduleTimeout(int delayMillis) {
		handler.postDelayed(timeoutTask, delayMillis);
	}

	public void sendRequest(String tag, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		RequestManager.addRequest(tag, this, listener, errorListener);
	}

	public Response.ErrorListener createErrorListener() {
		return new ErrorToastListener(this);
	}

	public void applyKeepScreenOn() {
		// Only when the lock-screen setting is on, the window is kept awake and the system
		// autolock setting is written as 0.
		if (GlobalApplication.getInstance().getSettings().isLockScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setAutoLock(false);
		}
	}

	public void returnToTrader() {
		GlobalApplication.getInstance().resetSession();
		Intent intent = new Intent();
		intent.putExtra("FRAGMENTTYPE", 2);
		intent.setClass(BaseActivity.this, TraderActivity.class);
		// The session is reset before TraderActivity starts with FRAGMENTTYPE 2. Then the main
		// activity and this one are closed.
		startActivity(intent);

		GlobalApplication.getInstance().closeMainActivity();
		finish();
	}

	public void setAutoLock(boolean autoLock) {
		putSystemSetting("lock_pattern_autolock", autoLock);
	}

	protected void scheduleReLogin(final Context context) {
		Handler handler = new Handler();
		// ReLoginTask runs half a second later, on a Handler created just for this call.
		handler.postDelayed(new ReLoginTask(BaseActivity.this, context), 500L);
	}

	/** Callback when application found that it's used in other device */
	protected void showElsewhereLoginDialog() {
		dialogHelper.showAlert(this, R.string.prompt_str,
				R.string.elsewhere_login, android.R.string.ok,
				new DialogClickListener(this));
	}

	protected void clearDialogs() {
		dialogHelper.dismissDialog();
	}

	/** Simply shows message dialog box */
	protected void showMessage(int title, int message) {
		dialogHelper.showAlert(this, title, message, android.R.string.ok);
	}


	/** Simply shows message dialog box */
	protected void showMessage(int title, int message,
			DialogInterface.OnClickListener listener) {
		dialogHelper.showAlert(this, title, message, android.R.string.ok, listener);
	}

	public boolean isProgressShowing() {
		if (progressDialog != null && progressDialog.isShowing()) {
			return true;
		}

		return false;
	}

	private void putSystemSetting(String key, boolean value) {
		// The flag is stored as an int: true becomes 1 and false becomes 0.
		Settings.System.putInt(getContentResolver(), key, value ? 1 : 0);
	}

}
