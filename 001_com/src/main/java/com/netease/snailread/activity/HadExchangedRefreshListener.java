/*
 * Drives paging for HadExchangedBookActivity's list footer. Retry clears requestUrl and reloads
 * with loadBooks(false). Load-more treats an empty requestUrl as the end of the list and shows "no
 * more"; otherwise it shows the loading footer and calls loadBooks(true).
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class HadExchangedRefreshListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final HadExchangedBookActivity activity;

    HadExchangedRefreshListener(HadExchangedBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // requestUrl is cleared before loadBooks(false).
        activity.requestUrl = "";
        activity.loadBooks(false);
    }

    @Override
    public void onLoadMore() {
        if (TextUtils.isEmpty(activity.requestUrl)) {
            activity.loadingAdapter.showNoMore();
        } else {
            activity.loadingAdapter.showLoadingMore();
            activity.loadBooks(true);
        }
    }
}
