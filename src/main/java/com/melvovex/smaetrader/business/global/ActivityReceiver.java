/*
 * Forwards every broadcast it receives to the held BaseActivity's handleReceive, passing the
 * context and intent unchanged.
 */
package com.melvovex.smaetrader.business.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityReceiver extends BroadcastReceiver {
	
	final BaseActivity activity;
	
	ActivityReceiver(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handleReceive(context, intent);
	}
}
