/*
 * Routes both load-more and retry events from the notice list footer to the notice fragment's
 * loadMore, so a retry repeats the same request.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class NoticeLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final NoticeFragment fragment;

    NoticeLoadMoreListener(NoticeFragment f) {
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
