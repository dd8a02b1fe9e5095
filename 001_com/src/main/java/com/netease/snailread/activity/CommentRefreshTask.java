/*
 * Runnable that shows the keyboard for the activity's reply dialog when the runnable is run.
 */
package com.netease.snailread.activity;

class CommentRefreshTask implements Runnable {
    final BookListCommentActivity activity;

    CommentRefreshTask(BookListCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.replyDialog.setKeyboardVisible(true);
    }
}
