/*
 * Loads the author's next book page when the list asks for more. If the last page has a next URL,
 * it shows the footer spinner and records the new request id, so the callback accepts the result.
 */
package com.netease.snailread.view;

import com.netease.snailread.callback.DataRepository;

class AuthorLoadMoreListener implements RefreshLoadMoreListView.RefreshListener {
    final AuthorInfoDialog owner;

    AuthorLoadMoreListener(AuthorInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadMore() {
        if (owner.bookList != null && owner.bookList.getNextUrl() != null) {
            owner.listView.showLoadingMore();
            owner.requestId = DataRepository.getInstance().requestAuthorUrl(owner.bookList.getNextUrl());
        }
    }
}
