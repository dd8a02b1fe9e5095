/*
 * Retries the catalog load on click: the new request id replaces loadTaskId, so
 * BookCatalogCallback accepts only this response, and the loading view is shown until it arrives.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.callback.DataRepository;

class BookCatalogRefreshListener implements View.OnClickListener {
    final BookCatalogActivity activity;

    BookCatalogRefreshListener(BookCatalogActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadTaskId = DataRepository.getInstance().requestCatalog(activity.bookId);
        activity.loadingLayout.setVisibility(View.VISIBLE);
    }
}
