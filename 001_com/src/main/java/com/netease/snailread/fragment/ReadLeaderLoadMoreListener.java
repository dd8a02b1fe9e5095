/*
 * Forwards both the load-more and the retry signal from the wrapping adapter to the fragment's
 * loadMore, so a retry issues the same request as a normal next-page load.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class ReadLeaderLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final ReadLeaderFragment fragment;

    ReadLeaderLoadMoreListener(ReadLeaderFragment f) {
        fragment = f;
    }

    @Override
    public void onLoadMore() {
        fragment.loadMore();
    }

    @Override
    public void onRetry() {
        fragment.loadMore();
    }
}
