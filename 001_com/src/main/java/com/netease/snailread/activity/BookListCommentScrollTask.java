/*
 * Runnable that polls the activity every 10 ms until the measured visible bottom reports the same
 * value twice and that value differs from pageSize. It then scrolls the comment list so the reply
 * target lines up with the reply input, and stops rescheduling itself.
 */
package com.netease.snailread.activity;

class BookListCommentScrollTask implements Runnable {
    final BookListCommentActivity activity;

    BookListCommentScrollTask(BookListCommentActivity activity) {
        this.activity = activity;
    }

    // waits until the measured value stops changing, then scrolls the reply target into view
    @Override
    public void run() {
        int visibleBottom = activity.getVisibleBottom();
        if (activity.lastVisibleBottom == visibleBottom && visibleBottom != activity.pageSize) {
            int edtTop[] = new int[2];
            activity.replyView.getLocationOnScreen(edtTop);
            // Distance = saved target top + target height − input top; for example, 800 + 120 −
            // 600 scrolls the list by 320 px over 100 ms.
            int distance = activity.location[1] + activity.headerView.getHeight() - edtTop[1];
            activity.commentListView.smoothScrollBy(distance, 100);
            // Reset to 0 so the next run compares against a fresh value instead of the last
            // settled one.
            activity.lastVisibleBottom = 0;
            activity.handler.removeCallbacks(this);
        } else {
            activity.lastVisibleBottom = visibleBottom;
            activity.handler.postDelayed(this, 10);
        }
    }
}
