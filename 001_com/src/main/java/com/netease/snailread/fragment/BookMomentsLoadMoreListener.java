/*
 * Drives paging for the moments list: each load-more request advances the page and loads it, until
 * an earlier empty page has set noMoreData.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class BookMomentsLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final BookMomentsFragment fragment;

    BookMomentsLoadMoreListener(BookMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onLoadMore() {
        // Once noMoreData is set, no request is made and only the footer changes.
        if (fragment.noMoreData) {
            fragment.momentsAdapter.hideLoadingMore();
            fragment.momentsAdapter.showNoMore();
        } else {
            // The page is raised before loading, so the first load-more after page 1 asks for page
            // 2.
            ++fragment.page;
            fragment.loadMoments();
        }
    }

}
