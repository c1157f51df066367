/*
 * Dialog button handler that calls returnToTrader on the held BaseActivity and ignores which
 * button was pressed.
 */
package com.melvovex.smaetrader.business.global;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {
	
	final BaseActivity activity;
	
	public DialogClickListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.returnToTrader();
	}
}
