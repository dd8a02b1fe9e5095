/*
 * Once the fragment's loading flag is true, shows the no-more footer instead of loading. Otherwise
 * it advances pageIndex and loads that page. A retry does nothing.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class FollowedBookMomentsLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final FollowedBookMomentsFragment fragment;

    FollowedBookMomentsLoadMoreListener(FollowedBookMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onLoadMore() {
        if (fragment.loading) {
            fragment.loadMoreAdapter.hideLoadingMore();
            fragment.loadMoreAdapter.showNoMore();
        } else {
            fragment.pageIndex++;
            fragment.loadMoments();
        }
    }
}
