/*
 * Both the retry action and the load-more trigger from the wrapping adapter call
 * SubjectBookActivity2.loadMore.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;

class SubjectBookLoadMoreListener implements WrapLoadingMoreAdapter.LoadMoreCallback {
    final SubjectBookActivity2 activity;
    
    @Override
	public void onRetry() {
        activity.loadMore();
    }
    
    @Override
	public void onLoadMore() {
        activity.loadMore();
    }
    
    SubjectBookLoadMoreListener(final SubjectBookActivity2 activity) {
        super();
        this.activity = activity;
    }
}
