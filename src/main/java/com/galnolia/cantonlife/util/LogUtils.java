/*
 * Thin wrappers over android.util.Log. The "" + msg concatenation turns a null message into the
 * text "null".
 */
package com.galnolia.cantonlife.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String TAG = "CantonLife";

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    /**
     * Uses the fixed tag "CantonLife".
     */
    public static void i(String msg) {
        Log.i(TAG, "" + msg);
    }
}
