/*
 * Forwards the loading-more adapter's footer callbacks to the answer list screen. A retry calls
 * loadAnswers and reaching the end calls loadMoreAnswers, so all paging logic stays in the
 * activity.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class AnswerListLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final AnswerListActivity answerListActivity;

    AnswerListLoadMoreListener(AnswerListActivity answerListActivity) {
        this.answerListActivity = answerListActivity;
    }

    @Override public void onRetry() {
        answerListActivity.loadAnswers();
    }

    @Override public void onLoadMore() {
        answerListActivity.loadMoreAnswers();
    }
}
