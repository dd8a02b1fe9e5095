package com.netease.snailread.activity;

class ScrollToOffsetTask implements Runnable {

    final BookReviewDetailActivity activity;

    ScrollToOffsetTask(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    // posted once the review is laid out: goes back to the place the reader left last time
    @Override
    public void run() {
        activity.restoreScrollState();
    }
}
