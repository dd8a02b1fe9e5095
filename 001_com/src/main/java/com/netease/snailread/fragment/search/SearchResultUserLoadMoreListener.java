/*
 * Pages the user search results of SearchResultUserFragment. Load more requests the page named by
 * the fragment's searchToken, or shows the no-more footer when the token is empty. Retry clears
 * loadingMore and reruns initData.
 */
package com.netease.snailread.fragment.search;

import android.text.TextUtils;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.callback.DataRepository;

class SearchResultUserLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final SearchResultUserFragment fragment;

    SearchResultUserLoadMoreListener(SearchResultUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        // Cleared so the retried response replaces the list instead of being appended.
        fragment.loadingMore = false;
        fragment.initData();
    }

    @Override
    public void onLoadMore() {
        if (!TextUtils.isEmpty(fragment.searchToken)) {
            fragment.requestId = DataRepository.getInstance().requestUserSearchUrl(fragment.searchToken);
            // Makes the callback append this page. search() and onRetry() reset the flag.
            fragment.loadingMore = true;
            fragment.loadMoreAdapter.showLoadingMore();
        } else {
            //is last page
            fragment.loadMoreAdapter.showNoMore();
        }
    }
}
