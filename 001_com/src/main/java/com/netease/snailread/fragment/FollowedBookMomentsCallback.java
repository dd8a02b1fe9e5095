/*
 * Fills the followed-book moments list from paged server replies matched against the fragment's
 * request id. It also reloads moments after a login token succeeds.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookMomentEntity;

import java.util.ArrayList;
import java.util.List;

class FollowedBookMomentsCallback extends ResponseCallback {
    final FollowedBookMomentsFragment fragment;

    FollowedBookMomentsCallback(FollowedBookMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetFollowedBookMomentsSuccess(int requestId, List<BookMomentEntity> bookMoments) {
        super.onGetFollowedBookMomentsSuccess(requestId, bookMoments);
        if (requestId == fragment.requestId) {
            fragment.hideLoading();
            fragment.showListState(true);
            // A null moments list marks the first page: an empty first page shows the empty state,
            // and otherwise the list is created. On later pages, an empty reply sets loading to
            // true. FollowedBookMomentsLoadMoreListener treats that flag as the end and shows
            // no-more instead of requesting another page.
            if (fragment.moments == null) {
                if (bookMoments == null || bookMoments.size() == 0) {
                    fragment.showEmptyState(true);
                } else {
                    fragment.moments = new ArrayList<>();
                    fragment.moments.addAll(bookMoments);
                    fragment.loadMoreAdapter.setData(fragment.moments);
                }
            } else if (bookMoments == null || bookMoments.size() == 0) {
                fragment.loading = true;
                fragment.loadMoreAdapter.showNoMore();
            } else {
                fragment.moments.addAll(bookMoments);
                fragment.loadMoreAdapter.setData(fragment.moments);
            }

            fragment.pullRefreshView.onRefreshComplete();
            fragment.loadMoreAdapter.hideLoadingMore();
        }
    }

    @Override
    public void onGetFollowedBookMomentsError(int requestId, int errorCode, String errorMsg) {
        // An error shows the retry view but leaves moments as they are. The retry click later
        // resets pageIndex and moments.
        if (fragment.requestId == requestId) {
            fragment.hideLoading();
            fragment.showRetryState(true);
            fragment.pullRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        super.onAccountLoginTokenSuccess(requestId);
        fragment.loadMoments();
    }
}
