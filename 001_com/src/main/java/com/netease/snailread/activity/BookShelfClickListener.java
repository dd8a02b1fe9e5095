/*
 * Dispatches clicks on the book shelf screen. The reading history row opens ReadHistoryActivity,
 * and the set-top and delete buttons call the activity's setTopSelected and deleteSelected. Each
 * click logs an event before it acts.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;

class BookShelfClickListener implements View.OnClickListener {
    final BookShelfActivity activity;
    BookShelfClickListener(BookShelfActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_read_history:
                EventTracker.logEvent("", new String[0]);
                ReadHistoryActivity.start(activity, 100);
                break;

            case R.id.tv_set_top:
                EventTracker.logEvent("", new String[0]);
                activity.setTopSelected();
                break;

            case R.id.tv_delete:
                EventTracker.logEvent("", new String[0]);
                activity.deleteSelected();
                break;

            // Views with other ids do nothing.
            default:
                break;
        }
    }
}
