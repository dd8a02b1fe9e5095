/*
 * Retries the catalog load. It issues a new catalog request and stores its id as pendingTaskId, so
 * only that reply fills the list. It then shows the loading view in place of the reload view.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.callback.DataRepository;

class BookCatalogRetryClickListener implements View.OnClickListener {

    final BookCatalogFragment bookCatalogFragment;
    BookCatalogRetryClickListener(BookCatalogFragment bookCatalogFragment) {
        this.bookCatalogFragment = bookCatalogFragment;
    }

    @Override
    public void onClick(View v) {
        bookCatalogFragment.pendingTaskId = DataRepository.getInstance().requestCatalog(bookCatalogFragment.bookId);
        bookCatalogFragment.loadingView.setVisibility(View.VISIBLE);
        bookCatalogFragment.reloadView.setVisibility(View.GONE);
    }
}
