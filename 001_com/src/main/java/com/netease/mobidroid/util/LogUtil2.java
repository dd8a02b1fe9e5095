/*
 * Wraps android.util.Log behind one static switch: each level method, with or without a Throwable,
 * forwards to the matching Log call (v, d, i, w, e) only while enabled is true.
 */
package com.netease.mobidroid.util;

import android.util.Log;

public final class LogUtil2 {
    /**
     * Off by default, so every call is a no-op until setEnabled(true); this one flag governs all
     * callers and all levels.
     */
    private static boolean enabled = false;

    public static void verbose(String tag, String content) {
        if (enabled) {
            Log.v(tag, content);
        }
    }

    public static void verbose(String tag, String content, Throwable throwable) {
        if (enabled) {
            Log.v(tag, content, throwable);
        }
    }

    public static void setEnabled(boolean enabled) {
        LogUtil2.enabled = enabled;
    }

    public static void debug(String tag, String content) {
        if (enabled) {
            Log.d(tag, content);
        }
    }

    public static void debug(String tag, String content, Throwable throwable) {
        if (enabled) {
            Log.d(tag, content, throwable);
        }
    }

    public static void info(String tag, String content) {
        if (enabled) {
            Log.i(tag, content);
        }
    }

    public static void info(String tag, String content, Throwable throwable) {
        if (enabled) {
            Log.i(tag, content, throwable);
        }
    }

    public static void warn(String tag, String content) {
        if (enabled) {
            Log.w(tag, content);
        }
    }

    public static void warn(String tag, String content, Throwable throwable) {
        if (enabled) {
            Log.w(tag, content, throwable);
        }
    }

    /**
     * Error output is gated like every other level, so it is silent too while disabled; nothing
     * bypasses the switch.
     */
    public static void error(String tag, String content) {
        if (enabled) {
            Log.e(tag, content);
        }
    }

    public static void error(String tag, String content, Throwable throwable) {
        if (enabled) {
            Log.e(tag, content, throwable);
        }
    }
}
