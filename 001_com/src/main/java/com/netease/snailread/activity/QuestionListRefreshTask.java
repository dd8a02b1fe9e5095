/*
 * When run, calls toggleKeyboard(true) on QuestionListActivity's replyView and does nothing else.
 */
package com.netease.snailread.activity;

class QuestionListRefreshTask implements Runnable {

    final QuestionListActivity activity;

    QuestionListRefreshTask(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.replyView.toggleKeyboard(true);
    }
}
