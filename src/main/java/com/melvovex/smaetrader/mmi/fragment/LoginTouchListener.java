/*
 * Shows the clear button beside the touched login field and hides the one beside the other field,
 * on every touch event.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the clear button of the touched field and hides the other one.
 */
class LoginTouchListener implements View.OnTouchListener {

    final BaseLoginFragment fragment;

    LoginTouchListener(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any view other than the name field is treated as the password field.
        boolean nameTouched = view == fragment.nameEdit;
        fragment.clearNameButton.setVisibility(nameTouched ? View.VISIBLE : View.INVISIBLE);
        fragment.clearPasswordButton.setVisibility(nameTouched ? View.INVISIBLE : View.VISIBLE);
        // Returning false leaves the event unconsumed, so the field still handles the touch
        // itself, e.g. placing the cursor.
        return false;
    }
}
