/*
 * Runnable that, when run, tells the activity's reply dialog to show its keyboard; callers choose
 * the moment by posting it.
 */
package com.netease.snailread.activity;

class DelayedPanelShowRunnable implements Runnable {
    final /* synthetic */ AnswerListActivity activity;

    DelayedPanelShowRunnable(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public void run() {
        this.activity.replyDialog.setKeyboardVisible(true);
    }
}
