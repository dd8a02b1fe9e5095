/*
 * Loads the next page of the bookstore subject for SearchFragment when the list asks for more,
 * using the next URL saved from the last module response. With no saved response or no next URL it
 * does nothing.
 */
package com.netease.snailread.fragment.search;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.RefreshLoadMoreListView;

class SearchFragmentLoadMoreListener implements RefreshLoadMoreListView.RefreshListener {
    final SearchFragment fragment;

    SearchFragmentLoadMoreListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (fragment.searchEntry != null && fragment.searchEntry.getNextUrl() != null) {
            fragment.listView.startLoadMore();
            DataRepository.getInstance().requestBookstoreSubject(fragment.searchEntry.getNextUrl(), "Subject");
        }
    }
}
