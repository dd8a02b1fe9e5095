package com.netease.snailread.activity;

class BookListCommentScrollTask implements Runnable {
    final BookListCommentActivity activity;

    BookListCommentScrollTask(BookListCommentActivity activity) {
        this.activity = activity;
    }

    // waits until the measured value stops changing, then scrolls the reply target into view
    @Override
    public void run() {
        int firstPosition = activity.getVisibleBottom();
        if (activity.pageNumber == firstPosition && firstPosition != activity.pageSize) {
            int edtTop[] = new int[2];
            activity.replyView.getLocationOnScreen(edtTop);
            int distance = activity.location[1] + activity.headerView.getHeight() - edtTop[1];
            activity.commentListView.smoothScrollBy(distance, 100);
            activity.pageNumber = 0;
            activity.handler.removeCallbacks(this);
        } else {
            activity.pageNumber = firstPosition;
            activity.handler.postDelayed(this, 10);
        }
    }
}
