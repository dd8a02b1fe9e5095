package com.netease.cloud.nos.android.util;

import android.util.Log;

/**
 * Log of the cloud storage client.
 */
public final class NosLog {
    private NosLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
