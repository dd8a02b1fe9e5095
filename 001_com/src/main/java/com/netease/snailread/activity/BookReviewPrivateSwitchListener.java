package com.netease.snailread.activity;

import android.widget.CompoundButton;

import com.netease.snailread.analytics.EventTracker;

/** the private switch is read when the review is collected; a change makes it worth a draft */
class BookReviewPrivateSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final BookReviewEditActivity activity;

    BookReviewPrivateSwitchListener(BookReviewEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.hasDraft = true;
        EventTracker.logEvent("", new String[]{String.valueOf(isChecked)});
    }
}
