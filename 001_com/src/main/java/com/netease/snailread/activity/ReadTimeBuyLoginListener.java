/*
 * On click, starts the login screen for a result with request code 0 and then logs an analytics
 * event.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class ReadTimeBuyLoginListener implements View.OnClickListener {

    final ReadTimeBuyActivity activity;

    ReadTimeBuyLoginListener(ReadTimeBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginActivity.launchForResult(activity, 0);
        EventTracker.logEvent("", new String[]{});
    }
}
