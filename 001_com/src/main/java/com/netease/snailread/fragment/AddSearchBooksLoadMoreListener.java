/*
 * Forwards both the load-more event and the retry event from the wrapped loading adapter to the
 * search fragment's requestIfNeeded, so a retry takes the same path as the first attempt.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class AddSearchBooksLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final AddSearchBooksFragment fragment;

    AddSearchBooksLoadMoreListener(AddSearchBooksFragment f) {
        fragment = f;
    }

    @Override
    public void onLoadMore() {
        fragment.requestIfNeeded();
    }

    @Override
    public void onRetry() {
        fragment.requestIfNeeded();
    }
}
