/*
 * Applies subject book results to SubjectBookActivity's list. Every result first ends the list's
 * loading state and stores the subject info, whose next URL is used for paging. A fresh load
 * clears the books before appending, while a load-more only appends. On error the reload layout is
 * shown only when no books are loaded.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookMoreResult;
import com.netease.snailread.entity.BookWrapper;

import java.util.List;

class SubjectBookDataCallback extends ResponseCallback {
    final SubjectBookActivity activity;
    
    @Override
	public void onGetBookStoreSubjectBook(final int requestId, final BookMoreResult subjectInfo, final boolean loadMore) {
        super.onGetBookStoreSubjectBook(requestId, subjectInfo, loadMore);
        activity.listView.onLoadComplete();
        activity.subjectInfo = subjectInfo;
        // Clearing happens even when the result is null or empty. A fresh load with no books
        // therefore leaves the list empty, with the loading layout still showing.
        if (!loadMore) {
            activity.books.clear();
        }
        if (subjectInfo != null) {
            final List<BookWrapper> bookWrappers = subjectInfo.getBookWrappers();
            // The views switch to the list only when at least one book arrives.
            if (bookWrappers != null && bookWrappers.size() > 0) {
                activity.listView.setVisibility(View.VISIBLE);
                activity.reloadLayout.setVisibility(View.GONE);
                activity.loadingLayout.setVisibility(View.GONE);
                activity.books.addAll(bookWrappers);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
	public void onGetBookStoreSubjectBookError(final int requestId, final int errorCode, final String message) {
        super.onGetBookStoreSubjectBookError(requestId, errorCode, message);
        activity.listView.onLoadComplete();
        activity.loadingLayout.setVisibility(View.GONE);
        // When books are already shown, an error, such as a failed load-more, keeps them visible
        // and hides only the reload layout.
        if (activity.books == null || activity.books.size() == 0) {
            activity.reloadLayout.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
            return;
        }
        activity.reloadLayout.setVisibility(View.GONE);
    }
    
    SubjectBookDataCallback(final SubjectBookActivity activity) {
        super();
        this.activity = activity;
    }
}
