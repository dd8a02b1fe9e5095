/*
 * Runnable that asks its CommentDialog to show the soft keyboard when run.
 */
package com.netease.snailread.view;

class ShowKeyboardTask implements Runnable {
    final CommentDialog outer;

    ShowKeyboardTask(CommentDialog dialog) {
        outer = dialog;
    }

    @Override
    public void run() {
        outer.setKeyboardVisible(true);
    }
}
