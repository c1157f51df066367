package com.melvovex.smaetrader.mobile_core.ctrl;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Number field with a range [min, max] and a step: a value is valid when it lies in the range
 * and has no more decimals than the step. An empty field is valid. A value out of range is
 * reported to the InputHandler with the bound it passed.
 */
public class MuchEditText extends EditText {

    public interface InputHandler {
        /** bound is the bound that was passed, isMax tells which one; focused tells whether the field has focus. */
        void handleInput(float newValue, float bound, boolean isMax, boolean focused);
    }

    /**
     * Until setup every number is in range and any number of decimals is allowed.
     */
    private double max = Double.MAX_VALUE;
    private double min = -Double.MAX_VALUE;
    private int decimals = Integer.MAX_VALUE;
    private boolean valid = true;
    private InputHandler handler;

    public MuchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate(s.toString());
            }
        });
    }

    public void setup(String initial, double max, double min, double step) {
        this.max = max;
        this.min = min;
        // Decimals come from the step: 0.010 strips to 0.01, scale 2; 100 strips to 1E+2, scale
        // -2, clamped to 0.
        decimals = Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
        // Bounds are set first because setText validates the initial text at once.
        setText(initial);
    }

    public void setInvalidInputHandler(InputHandler handler) {
        this.handler = handler;
    }

    public double getMax() {
        return max;
    }

    public boolean getValidate() {
        return valid;
    }

    private void validate(String text) {
        if (text.length() == 0) {
            valid = true;
            return;
        }
        BigDecimal value;
        try {
            // The scale is kept as typed: "1.50" has scale 2, so with step 0.1 it is invalid.
            value = new BigDecimal(text);
        } catch (NumberFormatException e) {
            // Partial input such as "-" or "." is invalid and not reported to the handler.
            valid = false;
            return;
        }
        double v = value.doubleValue();
        // E.g. min 0, max 10, step 0.5: "9.5" is valid, "9.55" has too many decimals, "12" is out
        // of range.
        valid = v >= min && v <= max && value.scale() <= decimals;
        if (handler != null && (v > max || v < min)) {
            // Called on every text change while out of range, with float values; too many decimals
            // alone is not reported.
            handler.handleInput((float) v, (float) (v > max ? max : min), v > max, isFocused());
        }
    }
}
