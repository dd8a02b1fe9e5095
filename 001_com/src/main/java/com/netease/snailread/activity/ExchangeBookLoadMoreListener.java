package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class ExchangeBookLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {

    final ExchangeBookActivity activity;

    ExchangeBookLoadMoreListener(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.nextPageUrl = "";
        activity.loadBooks(false);
    }

    @Override
    public void onLoadMore() {
        if (TextUtils.isEmpty(activity.nextPageUrl)) {
            activity.loadingMoreAdapter.showNoMore();
        } else {
            activity.loadingMoreAdapter.showLoadingMore();
            activity.loadBooks(true);
        }
    }
}
