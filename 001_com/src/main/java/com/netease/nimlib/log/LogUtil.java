package com.netease.nimlib.log;

import android.util.Log;

/**
 * SDK 内部日志。
 */
public final class LogUtil {
    private static final String PREFIX = "NIM_";

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }
}
