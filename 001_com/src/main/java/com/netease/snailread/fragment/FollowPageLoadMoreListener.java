/*
 * A retry after a failed page and a normal load-more both call the same loadNextPage, so a retry
 * just asks for the next page again.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class FollowPageLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final FollowPagerFragment fragment;

    FollowPageLoadMoreListener(FollowPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        fragment.loadNextPage();
    }

    @Override
    public void onLoadMore() {
        fragment.loadNextPage();
    }
}
