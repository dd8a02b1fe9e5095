/*
 * Pull-to-refresh listener for the answer list. Pulling down reloads the question through
 * loadQuestion. Pulling up loads nothing and ends the refresh state at once, so the indicator does
 * not stay on screen.
 */
package com.netease.snailread.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.view.RecyclerViewWrapper;

class AnswerListRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerViewWrapper> {
    final /* synthetic */ AnswerListActivity activity;

    AnswerListRefreshListener(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        this.activity.loadQuestion();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        this.activity.refreshView.onRefreshComplete();
    }
}
