/*
 * Both retry and load-more call loadIfNeeded on the feature list activity, so the two paths share
 * one loading route.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class FeatureListLoadMoreCallback implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final FeatureListActivity activity;

    FeatureListLoadMoreCallback(FeatureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.loadIfNeeded();
    }

    @Override
    public void onLoadMore() {
        activity.loadIfNeeded();
    }
}
