package com.netease.pushservice.utils;

import android.util.Log;

/**
 * 推送服务的日志，低于所设级别的不输出。
 */
public class LogUtil {
    private static int level = Log.INFO;

    public static String makeLogTag(Class<?> clazz) {
        return "PushService_" + clazz.getSimpleName();
    }

    public static void setLevel(int value) {
        level = value;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg, e);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg, e);
        }
    }
}
