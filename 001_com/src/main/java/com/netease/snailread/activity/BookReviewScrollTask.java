package com.netease.snailread.activity;

class BookReviewScrollTask implements Runnable {

    final BookReviewDetailActivity activity;

    BookReviewScrollTask(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    // posted after switching between all items and books only: goes to the place kept for that view
    @Override
    public void run() {
        activity.scrollToSavedPosition();
    }
}
