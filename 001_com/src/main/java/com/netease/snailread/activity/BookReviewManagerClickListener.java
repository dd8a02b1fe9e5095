/*
 * Handles the review manager's two toolbar buttons. Back finishes the activity and the send button
 * opens BookReviewEditActivity, and each click also logs an analytics event.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;

class BookReviewManagerClickListener implements View.OnClickListener {
    final BookReviewManagerActivity activity;

    BookReviewManagerClickListener(BookReviewManagerActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with other ids do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                activity.finish();
                EventTracker.logEvent("", new String[0]);
                break;
            case R.id.iv_send_moments:
                BookReviewEditActivity.start(activity);
                EventTracker.logEvent("", new String[0]);
                break;
        }
    }
}
