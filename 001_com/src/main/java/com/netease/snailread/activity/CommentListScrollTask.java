/*
 * Scrolls the comment list back to its first row when run.
 */
package com.netease.snailread.activity;

/**
 * A Runnable that only calls setSelection(0) on the comment list.
 */
class CommentListScrollTask implements Runnable {
    final BookCommentListActivity activity;

    CommentListScrollTask(BookCommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.commentListView.setSelection(0);
    }
}
