/*
 * Routes PushPrice broadcasts to subclasses: onReceive pulls the CODES string array from the
 * intent extras, passes it to onPricesPushed and reports the intent as handled, leaving every
 * other action to BaseFragment.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.content.Context;
import android.content.Intent;

public abstract class BaseHqtsFragment extends BaseFragment {
    protected abstract void onPricesPushed(String[] codes);

    @Override
    public boolean onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.melvovex.smaetrader.PushPrice"))
        {
            String[] codes = intent.getExtras().getStringArray("CODES");

            onPricesPushed(codes);

            return true;
        }

        return super.onReceive(context, intent);
    }
}
