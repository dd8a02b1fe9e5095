/*
 * Logs an analytics event and then finishes FollowPagerActivity when the back view is clicked. The
 * clicked view itself is not inspected.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class FollowPagerBackListener implements View.OnClickListener {

    final FollowPagerActivity activity;

    FollowPagerBackListener(FollowPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventTracker.logEvent("", new String[0]);
        activity.finish();
    }
}
