/*
 * Static entry point: init stores the application context in AppContextHolder, and setLogger
 * routes SDK log output to a custom Logger.
 */
package com.netease.commonreader;

import android.content.Context;

import com.netease.commonreader.cache.AppContextHolder;
import com.netease.commonreader.log.ReaderLog;

public class ReaderSdk {

    public static String VERSION = "1.0.2";

    public static void init(Context context) {
        AppContextHolder.setAppContext(context);
    }

    public static void setLogger(Logger logger) {
        ReaderLog.setLogger(logger);
    }

}
