package com.netease.snailread.activity;

/**
 * Measures how much of the window the soft keyboard covers, from the visible frame's bottom.
 */
class CheckRunnable implements Runnable {
    final BookCommentDetailActivity activity;

    CheckRunnable(BookCommentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int height = activity.getWindow().getDecorView().getHeight() - activity.getVisibleBottom();
        activity.keyboardHeight = height > 0 ? height : 0;
    }
}
