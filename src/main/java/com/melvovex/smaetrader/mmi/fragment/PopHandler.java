package com.melvovex.smaetrader.mmi.fragment;

import android.content.DialogInterface;

/**
 * Dialog button handler: a click runs run(); confirmOK() closes the dialog that was clicked.
 */
public abstract class PopHandler implements DialogInterface.OnClickListener {
    private DialogInterface dialog;

    public abstract void run(String text);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kept so that confirmOK can dismiss it; confirmOK before any click would find it null.
        this.dialog = dialog;
        run(null);
    }

    protected void confirmOK() {
        dialog.dismiss();
    }
}
