/*
 * Logs an analytics event each time the feedback title field gains focus, and does nothing when
 * focus is lost. The activity reference is stored but never read.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class FeedBackTitleFocusListener implements View.OnFocusChangeListener {

    final FeedBackActivity activity;

    FeedBackTitleFocusListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            EventTracker.logEvent("", new String[0]);
        }
    }
}
