/*
 * Adds through BigDecimal values built from each double's decimal string, so 0.1 + 0.2 gives 0.3.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import java.math.BigDecimal;

public class ArithUtils {
    /** 精确加法 */
    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2)))
                .doubleValue();
    }
}
