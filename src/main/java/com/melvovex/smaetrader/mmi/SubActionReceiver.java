/*
 * Forwards each received broadcast to the fragment that the sub activity's fragment manager holds
 * under the tag "sub", and ignores the broadcast when no fragment has that tag.
 */
package com.melvovex.smaetrader.mmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovex.smaetrader.mmi.fragment.BaseFragment;

/**
 * Hands the trade broadcasts to the page tagged "sub".
 */
class SubActionReceiver extends BroadcastReceiver {

    final SubActivity activity;

    SubActionReceiver(SubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fragment tagged "sub" must be a BaseFragment, because of this cast.
        BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("sub");
        if (fragment != null) {
            fragment.onBroadcast(context, intent);
        }
    }
}
