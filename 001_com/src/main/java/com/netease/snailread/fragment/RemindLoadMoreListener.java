/*
 * Connects the loading-more footer to the remind fragment: both a normal load-more and a retry
 * after a failure call the same loadMore.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class RemindLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final RemindFragment remindFragment;
    RemindLoadMoreListener(RemindFragment remindFragment) {
        this.remindFragment = remindFragment;
    }

    @Override
    public void onLoadMore() {
        remindFragment.loadMore();
    }

    @Override
    public void onRetry() {
        remindFragment.loadMore();
    }
}
