/*
 * Retry click handler for SearchFragment: shows the loading view and requests the bookstore
 * content again, which restarts the two-stage load in the bookstore callback.
 */
package com.netease.snailread.fragment.search;

import android.view.View;

import com.netease.snailread.callback.DataRepository;

class SearchFragmentRetryListener implements View.OnClickListener {
    final SearchFragment fragment;

    SearchFragmentRetryListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadingView.setVisibility(View.VISIBLE);
        DataRepository.getInstance().requestBookstoreContent();
    }
}
