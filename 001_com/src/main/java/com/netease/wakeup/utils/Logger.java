package com.netease.wakeup.utils;

import android.util.Log;

/**
 * Log of the wake-up library. In debug mode the test config server is used and the waits are
 * skipped.
 */
public final class Logger {
    public static boolean debug = false;

    private static final String TAG = "WakeUp";

    private Logger() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
