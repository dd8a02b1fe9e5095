/*
 * Waits for the list layout to settle after the reply box opens, then scrolls the tapped row into
 * view. It reruns every 10 ms, keeping the last getVisibleBottom value in pageSize, until two runs
 * in a row see the same value and it differs from lastVisibleBottom. It then scrolls by the gap
 * between the bottom of the saved row and the top of replyView.
 */
package com.netease.snailread.activity;

class CommentScrollToReplyTask implements Runnable {
    final BookCommentListActivity activity;

    CommentScrollToReplyTask(BookCommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int visibleBottom = activity.getVisibleBottom();
        if ((activity.pageSize == visibleBottom) && (visibleBottom != activity.lastVisibleBottom)) {
            int[] location = new int[2];
            activity.replyView.getLocationOnScreen(location);
            // With the row at y 800, height 60 and replyView at y 700, the offset is 160 pixels,
            // scrolled over 100 ms.
            int offset = activity.screenLocation[1] + activity.footerView.getHeight() - location[1];
            activity.commentListView.smoothScrollBy(offset, 100);
            // pageSize is reset to 0 so the next use starts sampling again, and any pending copy
            // of this task is removed.
            activity.pageSize = 0;
            activity.uiHandler.removeCallbacks(this);
        } else {
            // The current value is kept as the sample to compare on the next run.
            activity.pageSize = visibleBottom;
            activity.uiHandler.postDelayed(this, 10);
        }
    }
}
