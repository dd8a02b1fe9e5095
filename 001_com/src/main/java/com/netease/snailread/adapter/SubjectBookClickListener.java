/*
 * Opens the target of a tapped entry in a subject's book strip. The view's Integer tag gives the
 * position: -1 opens the recommender's main page when a uuid is present, and any other in-range
 * index launches that book's detail screen. Each navigation logs an event.
 */
package com.netease.snailread.adapter;

import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.analytics.EventTracker;

class SubjectBookClickListener implements View.OnClickListener {

    final SubjectBookAdapter adapter;

    SubjectBookClickListener(SubjectBookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer, or the cast throws before any check.
        int position = (int) v.getTag();
        // -1 passes this bound for any list size, including an empty one.
        if (position < adapter.books.size()) {
            if (position == -1) {
                if (adapter.recommend != null && !TextUtils.isEmpty(adapter.recommend.getUuid())) {
                    EventTracker.logEvent("", new String[] {});
                    UserMainPageActivity.startWithUuid(adapter.activity, adapter.recommend.getUuid(), true);
                }
            } else {
                // Any exception from indexing or launching is caught and ignored, so a failed
                // launch does nothing visible and logs no event.
                try {
                    BookDetailActivity.launch(adapter.activity, adapter.books.get(position));
                    EventTracker.logEvent("", new String[] {});
                } catch (Exception e) {
                }
            }
        }
    }
}
