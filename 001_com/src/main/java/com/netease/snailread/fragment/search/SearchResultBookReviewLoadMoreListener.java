/*
 * Drives paging for SearchResultBookReviewFragment. Load more fetches the saved next-page URL and
 * marks the fragment as loading more. Retry clears that mark and reruns the fragment's initData.
 */
package com.netease.snailread.fragment.search;

import android.text.TextUtils;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.callback.DataRepository;

class SearchResultBookReviewLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final SearchResultBookReviewFragment fragment;

    SearchResultBookReviewLoadMoreListener(SearchResultBookReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        // Clearing loaded makes the search callback treat the next response as a fresh first page
        // rather than an appended one.
        fragment.loaded = false;
        fragment.initData();
    }

    @Override
    public void onLoadMore() {
        // nextUrl is the next-page URL from the last response. Empty means the last page was
        // reached.
        if (!TextUtils.isEmpty(fragment.nextUrl)) {
            fragment.requestId = DataRepository.getInstance().requestReviewSearchUrl(fragment.nextUrl);
            // Tells the search callback to append the matching response to the reviews already
            // listed.
            fragment.loaded = true;
            fragment.loadMoreAdapter.showLoadingMore();
        } else {
            //is last page
            fragment.loadMoreAdapter.showNoMore();
        }
    }
}
