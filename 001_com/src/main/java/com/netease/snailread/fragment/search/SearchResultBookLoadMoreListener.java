package com.netease.snailread.fragment.search;

import android.text.TextUtils;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.callback.DataRepository;

class SearchResultBookLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final SearchResultBookFragment fragment;

    SearchResultBookLoadMoreListener(SearchResultBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        // Retry reruns the whole search with the fragment's query.
        fragment.search(fragment.query);
    }

    @Override
    public void onLoadMore() {
        // nextUrl holds the next-page URL from the last response. An empty value marks the last
        // page.
        if (!TextUtils.isEmpty(fragment.nextUrl)) {
            // The id is stored so the search callback accepts only this response.
            fragment.requestId = DataRepository.getInstance().requestBookSearchUrl(fragment.nextUrl);
            fragment.loadMoreAdapter.showLoadingMore();
        } else {
            //is last page
            fragment.loadMoreAdapter.showNoMore();
        }
    }
}
