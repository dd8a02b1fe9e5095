package com.netease.snailread.view.book;

import android.view.View;

/**
 * Second step of {@link BookTocView}'s scroll to a group: once the group's first child has a view,
 * scrolls it fully into the list.
 */
class ScrollAdjustRunnable implements Runnable {
    final BookTocView tocView;
    final int position;
    final int viewHeight;

    ScrollAdjustRunnable(BookTocView tocView, int position, int viewHeight) {
        this.tocView = tocView;
        this.position = position;
        this.viewHeight = viewHeight;
    }

    @Override
    public void run() {
        View nextView = BookTocView.getChildAtPosition(tocView.tocList, position);
        if (nextView != null) {
            int delta = nextView.getBottom() - viewHeight;
            if (delta > 0) {
                tocView.tocList.smoothScrollBy(delta, 50);
            }
        }
    }
}
