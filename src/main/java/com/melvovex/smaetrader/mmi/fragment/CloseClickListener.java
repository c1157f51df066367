/*
 * Click handler for the market-close form. Cancel closes the form, and the bottom button submits a
 * close in the direction opposite to the held position. The twelve step buttons add -10, -1, +1 or
 * +10 to one of three fields: quantity (0 to quantity), range (lowerLimit to upperLimit) or
 * reverse quantity (0 to maxQuantity). Ids not listed do nothing.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.view.View;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.mobile_core.ctrl.MuchEditText;
import com.melvovex.smaetrader.mobile_core.utils.NumberUtils;

/**
 * 市价平仓的按钮：取消、平仓，以及三行数值（平仓数量、允许价差、反手数量）的 -10/-1/+1/+10
 */
class CloseClickListener implements View.OnClickListener {
    private final MarketCloseFragment fragment;

    CloseClickListener(MarketCloseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MarketCloseFragment f = fragment;
        switch (v.getId()) {
            case R.id.sjpc_cancel:
                f.close();
                break;
            case R.id.sjpc_bottom:
                // 平买仓即卖出，平卖仓即买入
                f.submitClose(f.tradeData.getDirection().equalsIgnoreCase("b") ? "s" : "b");
                break;
            case R.id.sjpc_Item1: step(f.qtyEdit, -10, 0, f.quantity); break;
            case R.id.sjpc_Item2: step(f.qtyEdit, -1, 0, f.quantity); break;
            case R.id.sjpc_Item3: step(f.qtyEdit, 1, 0, f.quantity); break;
            case R.id.sjpc_Item4: step(f.qtyEdit, 10, 0, f.quantity); break;
            case R.id.sjpc_Item21: step(f.rangeEdit, -10, f.lowerLimit, f.upperLimit); break;
            case R.id.sjpc_Item22: step(f.rangeEdit, -1, f.lowerLimit, f.upperLimit); break;
            case R.id.sjpc_Item23: step(f.rangeEdit, 1, f.lowerLimit, f.upperLimit); break;
            case R.id.sjpc_Item24: step(f.rangeEdit, 10, f.lowerLimit, f.upperLimit); break;
            case R.id.sjpc_Item31: step(f.mixOpenEdit, -10, 0, f.maxQuantity); break;
            case R.id.sjpc_Item32: step(f.mixOpenEdit, -1, 0, f.maxQuantity); break;
            case R.id.sjpc_Item33: step(f.mixOpenEdit, 1, 0, f.maxQuantity); break;
            case R.id.sjpc_Item34: step(f.mixOpenEdit, 10, 0, f.maxQuantity); break;
        }
    }

    /** 数值加 delta，限制在 [min, max] 内 */
    private void step(MuchEditText edit, int delta, double min, double max) {
        // For example, with a quantity of 5, a +10 step and a maximum of 8, the value is 15, which
        // is clamped to 8; min is applied after max, so when min exceeds max the result is min.
        double value = NumberUtils.toDouble(edit.getText().toString()) + delta;
        // String.valueOf of a double writes a decimal, e.g. "8.0" rather than "8".
        edit.setText(String.valueOf(Math.max(min, Math.min(max, value))));
    }
}
