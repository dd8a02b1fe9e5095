/*
 * Static logger that adds an SDK prefix to each tag, writes to Android Log only while enabled is
 * true, and also forwards every message to the Logger set through setLogger.
 */
package com.netease.commonreader.log;

import android.util.Log;

import com.netease.commonreader.Logger;

public class ReaderLog {

    private static String tagPrefix = "[ReaderSDK1.0.2]";
    /**
     * No code in this class sets it, so Android Log output stays off and only the custom Logger
     * sees messages.
     */
    private static boolean enabled = false;
    private static Logger logger;

    public static void setLogger(Logger logger) {
        ReaderLog.logger = logger;
    }

    public static void debug(String tag, String msg) {
        tag = formatTag(tag);
        if (enabled) {
            Log.d(tag, msg);
        }
        if (logger != null) {
            logger.info(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        tag = formatTag(tag);
        if (enabled) {
            Log.e(tag, msg);
        }
        if (logger != null) {
            logger.error(tag, msg);
        }
    }

    /**
     * A null tag becomes the bare prefix, so both sinks receive a non-null tag.
     */
    private static String formatTag(String tag) {
        if (tag == null) {
            tag = tagPrefix;
        } else {
            tag = tagPrefix + tag;
        }
        return tag;
    }
}
