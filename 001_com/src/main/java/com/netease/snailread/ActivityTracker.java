/*
 * Keeps a process-wide list of live activities, oldest first, by receiving Application lifecycle
 * callbacks once registered: creation appends and destruction removes. Queries read the list from
 * its tail, so the newest activity counts as the top. finishActivityAt closes activities from the
 * top down until it reaches a chosen instance of a named class.
 */
package com.netease.snailread;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance = null;
    /**
     * Entries leave only in onActivityDestroyed, so a finished activity stays listed until its
     * destroy callback arrives.
     */
    private LinkedList<Activity> activities = new LinkedList<>();
    /**
     * Set true when any activity starts and false when any activity stops.
     */
    private boolean started = false;

    public static ActivityTracker getInstance() {
        if (null == instance) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void finishActivity(String name, boolean needFinishTop)
            throws Exception {
        finishActivityAt(name, 0, needFinishTop);
    }

    /**
     * Walks from newest to oldest and counts matches of the simple class name, so idx 0 is the
     * newest match. For example, with list A,B,C,B, name B and idx 1, the top B and C are
     * finished. The loop then stops at the older B and finishes it only if needFinishTop. With no
     * match, every listed activity is finished.
     */
    public void finishActivityAt(String name, int idx, boolean needFinishTop)
            throws Exception {
        int counter = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity == null) {
                continue;
            }
            if (activity.getClass().getSimpleName().equals(name)) {
                if (++counter == idx) {
                    if (needFinishTop) {
                        activity.finish();
                    }
                    break;
                }
            }
            activity.finish();
        }
    }

    public Activity getTopActivity() {
        if (activities == null || activities.size() <= 0) {
            return null;
        }
        return activities.peekLast();
    }

    /**
     * Matches by identity and returns the entry created just before it. Returns null when the
     * activity is the oldest or is not listed.
     */
    public Activity getPreviousActivity(Activity activity) {
        Activity pactivity = null;
        for (int i = activities.size() - 1; i >= 0; --i) {
            if (activities.get(i) == activity) {
                if (i > 0) {
                    pactivity = activities.get(i - 1);
                }
                break;
            }
        }
        return pactivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activities != null) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

}
