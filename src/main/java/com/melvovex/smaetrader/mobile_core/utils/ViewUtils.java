/*
 * Gives a button touch feedback by dimming it to 60% opacity on press and restoring full opacity
 * on release or cancel.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class ViewUtils {
    /** 按下时按钮变暗，松开恢复 */
    public static void applyButtonStyle(Button button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the touch unconsumed, so the button's own press and click
                // handling still runs.
                return false;
            }
        });
    }
}
