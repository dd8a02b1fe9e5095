/*
 * On a load-more request, shows the list's loading-more state and requests the subject's next URL.
 * This happens only when a subject has been loaded and it has a next URL; otherwise nothing
 * happens, which ends paging.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.RefreshLoadMoreListView;

class SubjectBookRefreshListener implements RefreshLoadMoreListView.RefreshListener {
    final SubjectBookActivity activity;
    
    @Override
	public void onLoadMore() {
        if (activity.subjectInfo != null && activity.subjectInfo.getNextUrl() != null) {
            activity.listView.showLoadingMore();
            DataRepository.getInstance().requestBookstoreUrl(activity.subjectInfo.getNextUrl());
        }
    }
    
    SubjectBookRefreshListener(final SubjectBookActivity activity) {
        super();
        this.activity = activity;
    }
}
