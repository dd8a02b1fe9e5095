package com.netease.snailread.activity;

import android.view.View;

/**
 * Scrolls the label row to its end so a label just added is in view.
 */
class ScrollToLastLabelRunnable implements Runnable {
    final NoteEditActivity activity;

    ScrollToLastLabelRunnable(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.labelScrollView != null) {
            activity.labelScrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }
}
