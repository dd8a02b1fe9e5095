/*
 * Sends both load-more and retry events from the adapter's loading footer to the dynamics
 * fragment's loadMore, so a retry repeats the same request.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class MyDynamicsLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final MyDynamicsFragment fragment;

    MyDynamicsLoadMoreListener(MyDynamicsFragment f) {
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
