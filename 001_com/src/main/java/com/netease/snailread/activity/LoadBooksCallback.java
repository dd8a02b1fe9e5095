/*
 * Merges a page of exchangeable books into ExchangeBookActivity, or shows its error page when the
 * request fails.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.BookWrapperPage;
import com.netease.http.core2.ErrorInfo;

class LoadBooksCallback extends ResponseErrorHandler<BookWrapperPage> {
    final ExchangeBookActivity activity;
    final boolean loadMore;

    LoadBooksCallback(ExchangeBookActivity activity, boolean loadMore) {
        this.activity = activity;
        this.loadMore = loadMore;
    }

    @Override
    public void onSuccess(BookWrapperPage data) {
        activity.hideLoading();
        activity.loadingMoreAdapter.hideLoadingMore();
        // The list is replaced only on a fresh load, meaning no next URL and loadMore false, as
        // after onRetry clears the URL. Otherwise the page is appended.
        if (TextUtils.isEmpty(activity.nextPageUrl) && !loadMore) {
            activity.books.clear();
        }
        activity.books.addAll(data.bookWrappers);
        // An empty next URL makes the next onLoadMore show the no-more footer instead of
        // requesting again.
        activity.nextPageUrl = data.nextUrl;
        activity.loadingMoreAdapter.notifyDataSetChanged();
        activity.checkEmpty();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        activity.showErrorPage();
    }
}
