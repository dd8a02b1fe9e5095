/*
 * Applies moments page responses to BookMomentsFragment, using a null moments list to tell a first
 * page from a later one. A first page with no items shows the empty view. A later empty page sets
 * noMoreData, which BookMomentsLoadMoreListener checks before asking for more.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookMomentEntity;

import java.util.ArrayList;
import java.util.List;

class BookMomentsDataCallback extends ResponseCallback {

    final BookMomentsFragment fragment;

    BookMomentsDataCallback(BookMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetBookMomentsSuccess(int requestId, List<BookMomentEntity> list) {
        // Responses for any other request id are ignored.
        if (requestId == fragment.momentsRequestId) {
            fragment.hideLoading();
            fragment.showContentView(true);
            if (fragment.moments == null) {
                if (list == null || list.size() == 0) {
                    fragment.showEmptyView(true);
                } else {
                    // The fragment keeps its own list, so later pages can be appended and the
                    // whole list passed to the adapter again.
                    fragment.moments = new ArrayList<>();
                    fragment.moments.addAll(list);
                    fragment.momentsAdapter.setData(fragment.moments);
                }
            } else {
                if (list == null || list.size() == 0) {
                    fragment.noMoreData = true;
                    fragment.momentsAdapter.showNoMore();
                } else {
                    fragment.moments.addAll(list);
                    fragment.momentsAdapter.setData(fragment.moments);
                }
            }
            // The load-more indicator is hidden after every matching response, whichever branch
            // ran.
            fragment.momentsAdapter.hideLoadingMore();
        }
    }

    @Override
    public void onGetBookMomentsError(int requestId, int errCode, String errMsg) {
        if (fragment.momentsRequestId == requestId) {
            fragment.hideLoading();
            // On error the error view is shown and the pull-to-refresh is ended, which the success
            // path does not do.
            fragment.showErrorView(true);
            fragment.refreshLayout.onRefreshComplete();
        }
    }

}
