package com.netease.snailread.activity;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

/**
 * Reaching the end of the follow page's list asks for its next page.
 */
class LoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final FollowPageActivity activity;

    LoadMoreListener(FollowPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.searchData();
    }

    @Override
    public void onRetry() {
        activity.searchData();
    }
}
