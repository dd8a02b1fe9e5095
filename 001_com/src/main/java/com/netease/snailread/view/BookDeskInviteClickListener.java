/*
 * Logs an event on click and shows the owner's pull-up panel, skipping the panel when the owner
 * has none.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class BookDeskInviteClickListener implements View.OnClickListener {
    final BookDeskDynamicView owner;

    BookDeskInviteClickListener(BookDeskDynamicView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        EventTracker.logEvent("", new String[0]);
        if (owner.pullUpView != null) {
            owner.pullUpView.show();
        }
    }
}
