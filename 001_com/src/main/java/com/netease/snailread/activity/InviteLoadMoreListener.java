/*
 * Forwards both the adapter's load-more request and its retry request to InviteActivity.loadMore,
 * so a retry repeats exactly the normal load-more call.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class InviteLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final InviteActivity activity;

    InviteLoadMoreListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.loadMore();
    }

    @Override
    public void onRetry() {
        activity.loadMore();
    }
}
