package com.netease.snailread.activity;

class QuestionListScrollRunnable implements Runnable {

    final QuestionListCallback outer;
    final int position;

    QuestionListScrollRunnable(QuestionListCallback outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void run() {
        outer.activity.recyclerView.scrollToPosition(position);
    }
}
