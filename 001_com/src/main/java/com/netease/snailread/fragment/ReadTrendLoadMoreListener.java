/*
 * Routes both load-more and retry from the wrapping adapter to the reading-trend fragment's
 * loadMore, so a retry repeats the same next-page request.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class ReadTrendLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final ReadTrendFragment fragment;

    ReadTrendLoadMoreListener(ReadTrendFragment f) {
        fragment = f;
    }

    @Override
    public void onRetry() {
        fragment.loadMore();
    }

    @Override
    public void onLoadMore() {
        fragment.loadMore();
    }
}
