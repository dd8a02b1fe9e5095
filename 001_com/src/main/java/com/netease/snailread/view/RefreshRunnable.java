/*
 * When run, calls toggleKeyboard with true on the owning question dialog.
 */
package com.netease.snailread.view;

class RefreshRunnable implements Runnable {
    RefreshRunnable(AskQuestionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.toggleKeyboard(true);
    }

    final AskQuestionDialog owner;
}
