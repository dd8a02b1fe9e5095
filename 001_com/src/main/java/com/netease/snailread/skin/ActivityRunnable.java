/*
 * Holds a SkinManager and an Activity so that running it calls refreshActivity on that activity,
 * letting the refresh be handed to anything that accepts a Runnable.
 */
package com.netease.snailread.skin;

import android.app.Activity;

class ActivityRunnable implements Runnable {
    final SkinManager manager;

    final Activity activity;

    ActivityRunnable(SkinManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.manager.refreshActivity(activity);
    }
}
