/*
 * Fills the subject-book screen from two kinds of store request: subject book pages go into
 * activity.books and rank pages into activity.rankBooks. Each handler acts only when reqId equals
 * activity.requestId. A first page (isMore false) replaces the list and redraws it, while a later
 * page appends and announces just the new range. The returned next URL is kept in activity.keyword
 * for the following page. Errors show the error page only when nothing has been loaded yet.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookMoreResult;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.ContentRankResult;
import com.netease.snailread.entity.RankBookEntry;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class SubjectBookCallback extends ResponseCallback {
    final SubjectBookActivity2 activity;

    SubjectBookCallback(SubjectBookActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookStoreSubjectBook(int reqId, BookMoreResult bookMoreResult, boolean isMore) {
        if (activity.requestId == reqId) {
            activity.hideErrorPage();
            if (!isMore) {
                // Cleared before the null check, so a first-page result with no body leaves an
                // empty list.
                activity.books.clear();
            }
            if (null != bookMoreResult) {
                activity.keyword = bookMoreResult.getNextUrl();
                List<BookWrapper> list = bookMoreResult.getBookWrappers();

                if (list != null && list.size() > 0) {
                    // One past the old count: with 10 books already shown, the inserted range
                    // starts at 11.
                    int startPosition = activity.books.size() + 1;
                    activity.books.addAll(list);

                    if (isMore) {
                        activity.loadingMoreAdapter.notifyItemRangeInserted(startPosition, list.size());
                    } else {
                        activity.loadingMoreAdapter.notifyDataSetChanged();
                    }
                    // hideLoading is reached only when the page had entries; an empty or missing
                    // page leaves the loading state as it is.
                    activity.hideLoading();
                }
            }
        }
    }

    @Override
    public void onGetBookStoreSubjectBookError(int reqId, int errorCode, String errorMsg) {
        if (activity.requestId == reqId) {
            activity.hideErrorPage();
            // The error page is hidden and then shown again only if no books are loaded, so an
            // error on a later page keeps the loaded list visible.
            if (activity.books == null || activity.books.size() == 0) {
                activity.showErrorPage();
            }
            // The invalid-parameter toast appears only when checkNetworkError returns false for
            // this code.
            if (!activity.checkNetworkError(errorCode)) {
                ToastUtils.show(R.string.activity_param_invalid);
            }
            activity.hideLoading();
        }
    }

    @Override
    public void onGetBookStoreRankBook(int reqId, ContentRankResult contentRankResult, boolean isMore) {
        if (activity.requestId == reqId) {
            activity.hideErrorPage();
            if (!isMore) {
                activity.rankBooks.clear();
            }
            if (contentRankResult != null) {
                activity.keyword = contentRankResult.getNextUrl();
                List<RankBookEntry> list = contentRankResult.getRankEntries();
                if (list != null && list.size() > 0) {
                    // Here the range starts at the old count itself, so with 10 rank entries
                    // already shown it starts at 10.
                    int startPosition = activity.rankBooks.size();
                    activity.rankBooks.addAll(list);
                    if (isMore) {
                        activity.loadingMoreAdapter.notifyItemRangeInserted(startPosition, list.size());
                    } else {
                        // padNewBooks runs only on a first page, before the full redraw.
                        activity.padNewBooks();
                        activity.loadingMoreAdapter.notifyDataSetChanged();
                    }
                    activity.hideLoading();
                }
            }
        }
    }

    @Override
    public void onGetBookStoreRankBookError(int reqId, int errorCode, String errorMsg) {
        if (activity.requestId == reqId) {
            activity.hideErrorPage();
            if (activity.rankBooks == null || activity.rankBooks.size() == 0) {
                activity.showErrorPage();
            }
            if (!activity.checkNetworkError(errorCode)) {
                ToastUtils.show(R.string.activity_param_invalid);
            }
            activity.hideLoading();
        }
    }
}
