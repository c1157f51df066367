/*
 * Activity hosting dealer fragments in trader_content. onCreate reads FRAGMENTTYPE: 2 shows the
 * login, and any other value or a missing extra shows the first-use list. After that, received
 * broadcasts (with LoginBack added to the filter) and connection loss are passed to whichever
 * fragment is in the container at that moment.
 */
package com.melvovex.smaetrader.mmi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.mmi.fragment.BaseFragment;
import com.melvovex.smaetrader.mmi.fragment.FirstUseFragment;
import com.melvovex.smaetrader.mmi.fragment.LoginFragment;

/**
 * 交易商界面: FRAGMENTTYPE 1 shows the first-use list, 2 the login.
 */
public class TraderActivity extends BaseActivity {

    private BaseFragment currentFragment() {
        // Found by container id, so this is the fragment from the last executed showFragment
        // transaction, or null before one has run.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.trader_content);
    }

    public void showFragment(BaseFragment fragment) {
        // replace removes the previous fragment, and nothing is added to the back stack, so Back
        // does not return to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.trader_content, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trader);
        // Defaults to 1 when the extra is missing.
        int type = getIntent().getIntExtra("FRAGMENTTYPE", 1);
        showFragment(type == 2 ? LoginFragment.newInstance() : FirstUseFragment.newInstance());
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        // Keeps the base class's actions and adds LoginBack.
        super.addReceiverActions(intentFilter);
        intentFilter.addAction("com.melvovex.smaetrader.LoginBack");
    }

    @Override
    protected void handleReceive(Context context, Intent intent) {
        BaseFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onReceive(context, intent);
        }
    }

    @Override
    protected void onConnectionLost() {
        BaseFragment fragment = currentFragment();
        if (fragment != null) {
            // On connection loss, the current fragment's handleBack is called; nothing happens if
            // the container is empty.
            fragment.handleBack();
        }
    }
}
