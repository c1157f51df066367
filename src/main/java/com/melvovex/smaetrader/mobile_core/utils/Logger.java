/*
 * Static wrappers over android.util.Log. Debug messages go out only while the public DEBUG flag is
 * set. Info, error, and log messages always go out; log writes at the verbose level.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.util.Log;

/**
 * 日志。DEBUG 为调试版开关：关闭时 debug 日志不输出，且启用崩溃报告。
 */
public class Logger {
    public static boolean DEBUG = false;

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
