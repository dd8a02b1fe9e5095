package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class FollowPageLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final FollowPagerFragment fragment;

    FollowPageLoadMoreListener(FollowPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        fragment.loadOrSearch();
    }

    @Override
    public void onLoadMore() {
        fragment.loadOrSearch();
    }
}
