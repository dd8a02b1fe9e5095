package com.netease.common;

import android.content.Context;

/**
 * The application context for code that has no context of its own. Nothing in the app hands one
 * in, so it is the running process's Application, looked up each time it is asked for (a process
 * that starts a new Application, as each test does, gets the new one); the context given to
 * setContext stands in only where no Application runs.
 */
public class AppContext {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                sContext = (Context) app;
            }
        } catch (Exception e) {
            if (sContext == null) {
                e.printStackTrace();
            }
        }
        return sContext;
    }

    public static Context getInstance() {
        return getContext();
    }

    public static Context get() {
        return getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * Loads a native library by its short name; returns false when it is not there.
     */
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            Logger.warn("AppContext", "load library " + name + " failed: " + t.getMessage());
            return false;
        }
    }
}
