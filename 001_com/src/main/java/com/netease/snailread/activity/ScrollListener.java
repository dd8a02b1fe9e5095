package com.netease.snailread.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Remembers where the review list stands, for the view of all items and for books only apart, so
 * switching views and coming back later return to the same place.
 */
class ScrollListener extends RecyclerView.OnScrollListener {
    final BookReviewDetailActivity activity;

    ScrollListener(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        View first = manager.findViewByPosition(position);
        if (position < 0 || first == null) {
            return;
        }
        int offset = first.getTop();
        if (activity.showAllComments) {
            activity.allSavedPosition = position;
            activity.allSavedOffset = offset;
        } else {
            activity.savedPosition = position;
            activity.savedOffset = offset;
        }
        activity.topOffset = position == 0 ? -offset : activity.titleHeight;
    }
}
