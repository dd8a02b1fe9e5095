/*
 * Handles load-more for the review list using the fragment's cursor; a missing cursor means the
 * end has been reached.
 */
package com.netease.snailread.fragment;

import android.text.TextUtils;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class BookReviewLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final BookReviewManagerFragment fragment;

    BookReviewLoadMoreListener(BookReviewManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onLoadMore() {
        // TextUtils.isEmpty treats null and an empty string alike, so both show the no-more footer
        // without making a request.
        if (TextUtils.isEmpty(fragment.nextCursor)) {
            fragment.reviewAdapter.showNoMore();
        } else {
            // Any earlier error view is hidden, then the next page is loaded with the loading-more
            // footer shown.
            fragment.showErrorView(false);
            fragment.loadReviews();
            fragment.reviewAdapter.showLoadingMore();
        }
    }

}
