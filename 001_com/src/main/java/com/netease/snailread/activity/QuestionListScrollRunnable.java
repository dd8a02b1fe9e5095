/*
 * Deferred scroll that QuestionListCallback posts after an offset page load. When run, it scrolls
 * the activity's RecyclerView to the stored adapter position.
 */
package com.netease.snailread.activity;

class QuestionListScrollRunnable implements Runnable {

    final QuestionListCallback callback;
    final int position;

    QuestionListScrollRunnable(QuestionListCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void run() {
        callback.activity.recyclerView.scrollToPosition(position);
    }
}
