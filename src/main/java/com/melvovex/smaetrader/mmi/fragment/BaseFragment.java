/*
 * Base for the app's fragments, giving empty hooks for broadcasts, touch and key events, refresh,
 * back handling and preparation that a host can call and subclasses override. The boolean hooks
 * return false unless overridden, and the subclasses here return true to mark an intent or event
 * as handled. The showDialog and showConfirm overloads all forward to one DialogHelper, filling in
 * OK as the positive label and cancel as the negative one where two buttons are built. logout asks
 * MuchService to log out through an intent.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.mobile_core.utils.DialogHelper;

public class BaseFragment extends Fragment {
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Each instance gets its own bundle, and getExtras returns that same object, so callers change
     * it in place.
     */
    private Bundle extras = new Bundle();

    public void onBroadcast(Context context, Intent intent)
    {
    }

    public boolean onReceive(Context context, Intent intent) {
        return false;
    }

    public boolean onTouch(MotionEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public void onRefresh()
    {
    }

    public Bundle getExtras()
    {
        return this.extras;
    }

    public boolean handleBack() {
        return false;
    }

    protected void showDialog(Context context, int titleId, int msg) {
        this.dialogHelper.showAlert(context, titleId, msg, android.R.string.ok);
    }

    /**
     * Builds a two-button dialog with OK running okClick and a cancel button.
     */
    protected void showDialog(Context context,
                     int titleId, int msg, DialogInterface.OnClickListener okClick)
    {
        this.dialogHelper.showConfirm(context, titleId, msg, android.R.string.ok, okClick, R.string.cancel);
    }

    protected void showDialog(Context context, String title, String msg)
    {
        this.dialogHelper.showAlert(context, title, msg, android.R.string.ok);
    }

    protected void showDialog(Context context, String title, int msg)
    {
        this.dialogHelper.showAlert(context, title, msg, android.R.string.ok);
    }

    protected void showDialog(Context context, int title, String msg)
    {
        this.dialogHelper.showAlert(context, title, msg, android.R.string.ok);
    }

    protected void showDialog(Context context, int titleId, String msg, int okText, DialogInterface.OnClickListener listener, int cancelText, DialogInterface.OnClickListener cancelListener)
    {
        this.dialogHelper.showConfirm(context, titleId, msg, okText, listener, cancelText, cancelListener);
    }

    protected void showDialog(Context context, int titleId, String msg, DialogInterface.OnClickListener okClick)
    {
        this.dialogHelper.showConfirm(context, titleId, msg, android.R.string.ok, okClick, R.string.cancel);
    }

    /**
     * Both showConfirm overloads build a single OK alert with a click listener rather than an OK
     * and cancel pair.
     */
    protected void showConfirm(Context context, int titleId, int msgId, DialogInterface.OnClickListener okClick)
    {
        this.dialogHelper.showAlert(context, titleId, msgId, android.R.string.ok, okClick);
    }

    protected void showConfirm(Context context, int titleId, String msgText,
                               DialogInterface.OnClickListener okClick) {
        this.dialogHelper.showAlert(context, titleId, msgText, android.R.string.ok, okClick);
    }

    protected void showLinkError() {
        // The null check skips the dialog when the fragment is not attached to an activity.
        if (getActivity() != null)
            this.dialogHelper.showAlert(getActivity(), R.string.prompt_str, R.string.link_err, android.R.string.ok);
    }

    protected void logout()
    {
        // Logging out is done by MuchService, started with the Logout action.
        Intent intent = new Intent();
        intent.setAction("com.melvovex.smaetrader.Logout");
        intent.setClass(getActivity(), MuchService.class);
        getActivity().startService(intent);
    }

    /**
     * Empty here; subclasses override it to load or draw their data.
     */
    public void onPrepare()
    {
    }
}
