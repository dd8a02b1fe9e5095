/*
 * Connects the list's load-more footer to QuestionListActivity. Both a normal load-more and a
 * retry call loadMoreQuestions, so a retry repeats the same request logic.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class QuestionListLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final QuestionListActivity activity;

    QuestionListLoadMoreListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.loadMoreQuestions();
    }

    @Override
    public void onRetry() {
        activity.loadMoreQuestions();
    }

}
