package com.netease.common;

import android.content.Context;

/**
 * The application context for code that has no context of its own. Nothing in the app hands one
 * in, so it is taken from the running process's Application the first time it is asked for.
 */
public class AppContext {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = (Context) app;
                }
            } catch (Exception e) {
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
