package com.netease.snailread.fragment.search;

import android.text.TextUtils;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.callback.DataRepository;

class SearchResultQuestionLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final SearchResultQuestionFragment fragment;

    SearchResultQuestionLoadMoreListener(SearchResultQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        // Retry reruns the whole search with the fragment's keyword, as its error view does.
        fragment.onRetry();
    }

    @Override
    public void onLoadMore() {
        // nextUrl is the next-page URL from the last response. Empty means the last page was
        // reached.
        if (!TextUtils.isEmpty(fragment.nextUrl)) {
            fragment.requestId = DataRepository.getInstance().requestQuestionSearchUrl(fragment.nextUrl);
            // Makes the callback append this page instead of replacing the list.
            fragment.loaded = true;
            fragment.loadMoreAdapter.showLoadingMore();
        } else {
            //is last page
            fragment.loadMoreAdapter.showNoMore();
        }
    }
}
