package com.netease.snailread.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.view.RecyclerViewWrapper;

class QuestionListRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerViewWrapper> {

    final QuestionListActivity activity;

    QuestionListRefreshListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
        activity.pauseStats();
    }

    @Override
    public void b(PullToRefreshBase<RecyclerViewWrapper> refreshView) {
    }
}
