/*
 * Connects pull-to-refresh on the question list to QuestionListActivity. Pulling down calls
 * loadMoreQuestions, the same method the load-more footer uses, while pulling up triggers nothing.
 */
package com.netease.snailread.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.view.RecyclerViewWrapper;

class QuestionListRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerViewWrapper> {

    final QuestionListActivity activity;

    QuestionListRefreshListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        activity.loadMoreQuestions();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
    }
}
