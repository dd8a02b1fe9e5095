/*
 * Runnable that, when adjustFooterForScroll reports true for the list's layout manager, scrolls
 * the item after the first visible one to the top with zero offset. For example, with item 4 first
 * visible, item 5 moves to the top. The cast requires the list to use a LinearLayoutManager.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.LinearLayoutManager;

class ScrollToFirstVisibleRunnable implements Runnable {
    final /* synthetic */ AnswerListActivity activity;

    ScrollToFirstVisibleRunnable(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public void run() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.activity.recyclerView.getLayoutManager();
        if (linearLayoutManager != null && this.activity.adjustFooterForScroll(linearLayoutManager)) {
            linearLayoutManager.scrollToPositionWithOffset(linearLayoutManager.findFirstVisibleItemPosition() + 1, 0);
        }
    }
}
