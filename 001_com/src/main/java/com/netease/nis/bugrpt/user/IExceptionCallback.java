package com.netease.nis.bugrpt.user;

/**
 * The app's own handling of an uncaught exception, called by CrashHandler before the crash is
 * uploaded.
 */
public interface IExceptionCallback {
    void uncaughtException(Thread thread, Throwable e);
}
