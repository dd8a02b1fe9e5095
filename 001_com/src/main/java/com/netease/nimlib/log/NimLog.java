package com.netease.nimlib.log;

/**
 * 不带 tag 的 SDK 日志。
 */
public final class NimLog {
    private static final String TAG = "core";

    public static void info(String msg) {
        LogUtil.info(TAG, msg);
    }

    public static void error(String msg) {
        LogUtil.error(TAG, msg);
    }
}
