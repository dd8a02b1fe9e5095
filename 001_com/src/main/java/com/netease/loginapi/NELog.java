package com.netease.loginapi;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's log, also used by the app for its share errors.
 */
public class NELog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** The stack trace of e as text. */
    public static String stackWriter(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
