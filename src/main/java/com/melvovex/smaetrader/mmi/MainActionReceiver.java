/*
 * Broadcast receiver that forwards every intent it receives to the main activity's current
 * fragment, and drops the intent while no fragment is current.
 */
package com.melvovex.smaetrader.mmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the trade and quote broadcasts to the current tab.
 */
class MainActionReceiver extends BroadcastReceiver {

    final MainActivity activity;

    MainActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.currentFragment != null) {
            activity.currentFragment.onBroadcast(context, intent);
        }
    }
}
