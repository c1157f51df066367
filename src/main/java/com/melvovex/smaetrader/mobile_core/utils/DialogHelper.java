/*
 * Every showAlert and showConfirm overload forwards to show, boxing resource ids as Integer and
 * passing text as String, with 0 when there is no cancel button. show first dismisses the dialog
 * this helper last opened, then builds and shows a new AlertDialog and keeps it in dialog. Each
 * instance therefore tracks at most one dialog.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框和确认框；标题、内容可为字符串资源号或文本。同一时间只保留一个对话框。
 */
public class DialogHelper {
    /**
     * The dialog from the last show, or null after dismissDialog.
     */
    private AlertDialog dialog;

    public void showAlert(Context context, int title, int msg, int okText) {
        show(context, title, msg, okText, null, 0, null);
    }

    public void showAlert(Context context, String title, String msg, int okText) {
        show(context, title, msg, okText, null, 0, null);
    }

    public void showAlert(Context context, String title, int msg, int okText) {
        show(context, title, msg, okText, null, 0, null);
    }

    public void showAlert(Context context, int title, String msg, int okText) {
        show(context, title, msg, okText, null, 0, null);
    }

    public void showAlert(Context context, int title, int msg, int okText,
            DialogInterface.OnClickListener okClick) {
        show(context, title, msg, okText, okClick, 0, null);
    }

    public void showAlert(Context context, int title, String msg, int okText,
            DialogInterface.OnClickListener okClick) {
        show(context, title, msg, okText, okClick, 0, null);
    }

    public void showConfirm(Context context, int title, int msg, int okText,
            DialogInterface.OnClickListener okClick, int cancelText) {
        show(context, title, msg, okText, okClick, cancelText, null);
    }

    public void showConfirm(Context context, int title, String msg, int okText,
            DialogInterface.OnClickListener okClick, int cancelText) {
        show(context, title, msg, okText, okClick, cancelText, null);
    }

    public void showConfirm(Context context, int title, String msg, int okText,
            DialogInterface.OnClickListener okClick, int cancelText,
            DialogInterface.OnClickListener cancelClick) {
        show(context, title, msg, okText, okClick, cancelText, cancelClick);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so the next call starts fresh.
        dialog = null;
    }

    // title、msg 为 Integer（资源号）或 String；cancelText 为0时没有取消按钮
    private void show(Context context, Object title, Object msg, int okText,
            DialogInterface.OnClickListener okClick, int cancelText,
            DialogInterface.OnClickListener cancelClick) {
        // Runs before building, so a second call replaces the first dialog instead of stacking on
        // top of it.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(text(context, title)).setMessage(text(context, msg))
                .setPositiveButton(okText, okClick);
        // okText is always used; a null okClick still gives a button that only closes the dialog.
        if (cancelText != 0) {
            builder.setNegativeButton(cancelText, cancelClick);
        }
        dialog = builder.show();
    }

    private static String text(Context context, Object value) {
        // Any value that is not an Integer is cast to String, so only these two types may reach
        // show.
        return value instanceof Integer ? context.getString((Integer) value) : (String) value;
    }
}
