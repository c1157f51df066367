/*
 * Routes clicks on the login screen to the owning fragment: login connects, the trader button
 * disconnects, and each clear button empties its own text field.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;

import com.melvovex.smaetrader.R;

/**
 * Login button, trader button (back to the trader list) and the two clear buttons.
 */
class LoginClickListener implements View.OnClickListener {

    final BaseLoginFragment fragment;

    LoginClickListener(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A view with any other id matches no case, so the click is ignored.
        switch (view.getId()) {
        case R.id.guestLand:
            fragment.connectStation();
            break;
        case R.id.guestTrader:
            fragment.disconnect();
            break;
        case R.id.guest_delete1:
            fragment.nameEdit.setText("");
            break;
        case R.id.guest_delete2:
            fragment.passwordEdit.setText("");
            break;
        }
    }
}
