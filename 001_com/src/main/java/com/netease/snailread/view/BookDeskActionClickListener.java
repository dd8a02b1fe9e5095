/*
 * Handles clicks on the book desk header controls: the order control flips the owner's sort order,
 * and the post control logs an event and opens AnswerListActivity for the book's extraTime.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.analytics.EventTracker;

class BookDeskActionClickListener implements View.OnClickListener {
    final BookDeskDynamicView owner;

    BookDeskActionClickListener(BookDeskDynamicView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order:
                owner.toggleSortOrder();
                break;
            case R.id.tv_post_first:
                EventTracker.logEvent("", new String[0]);
                // Nothing opens when no book is set or its extraTime is 0.
                if (owner.book != null && owner.book.extraTime != 0L) {
                    AnswerListActivity.launch(owner.context, owner.book.extraTime);
                }
        }
    }
}
