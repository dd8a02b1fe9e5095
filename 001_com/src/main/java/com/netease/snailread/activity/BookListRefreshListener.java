/*
 * Loads the next page of a book list's items when the list asks for more. The request id is stored
 * in itemsRequestId so BookListCallback.onGetBookListItem accepts the page.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.RefreshLoadMoreListView;

class BookListRefreshListener implements RefreshLoadMoreListView.RefreshListener {
    final BookListBookActivity activity;

    BookListRefreshListener(BookListBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // With no next URL, nothing happens and the footer is not started.
        if (activity.bookListExtra != null && activity.bookListExtra.getNextUrl() != null) {
            activity.bookListView.startLoadMore();
            activity.itemsRequestId = DataRepository.getInstance().requestFetchBookListByKey(activity.bookListExtra.getNextUrl());
        }
    }
}
