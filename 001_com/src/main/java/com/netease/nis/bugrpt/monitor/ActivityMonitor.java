package com.netease.nis.bugrpt.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts started activities, so a crash report can say whether the app was in the foreground.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private int startedCount;
    private String lastActivity = "";

    public boolean isBackground() {
        return startedCount <= 0;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    /** Registers a monitor with the application; returns null when the context has none. */
    public static ActivityMonitor register(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ActivityMonitor monitor = new ActivityMonitor();
            ((Application) app).registerActivityLifecycleCallbacks(monitor);
            return monitor;
        }
        return null;
    }

    /** Refreshes what the monitor knows; there is nothing to ask the system for here. */
    public static void checkStatus(Context context) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lastActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lastActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
