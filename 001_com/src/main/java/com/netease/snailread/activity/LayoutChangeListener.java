package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;

/**
 * Keeps the review title's height from the list header's layout, and once the header has been
 * laid out, goes back to where the reader left the review last time.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final BookReviewDetailActivity activity;
    final View headerView;

    LayoutChangeListener(BookReviewDetailActivity activity, View headerView) {
        this.activity = activity;
        this.headerView = headerView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View title = headerView.findViewById(R.id.tv_review_title);
        if (title != null) {
            activity.titleHeight = title.getHeight();
        }
        if (bottom - top > 0 && activity.bookReviewWrapper != null) {
            activity.restoreScrollState();
        }
    }
}
