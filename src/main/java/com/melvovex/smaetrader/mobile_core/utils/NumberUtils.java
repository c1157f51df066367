/*
 * Helpers for parsing numbers with thousands commas and surrounding blanks, making a random UUID
 * as a device id, and checking that external storage is mounted.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.os.Environment;

import java.util.UUID;

public class NumberUtils {
    /** 解析数字文本（可带千分位逗号），格式不对时抛出 NumberFormatException */
    public static double parseDouble(String text) {
        return Double.parseDouble(text.replace(",", "").trim());
    }

    /** 解析数字文本，空或格式不对时为0 */
    public static double toDouble(String text) {
        try {
            return parseDouble(text);
        } catch (RuntimeException e) {
            // Catching RuntimeException also covers null text, whose replace call throws
            // NullPointerException; for example, "1,234.5" gives 1234.5, while "abc" and null both
            // give 0.
            return 0;
        }
    }

    public static float toFloat(String text) {
        return (float) toDouble(text);
    }

    /** 设备标识 */
    public static String generateDeviceId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
