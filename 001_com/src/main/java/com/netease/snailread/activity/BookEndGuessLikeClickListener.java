/*
 * Handles taps on a related-book cell at the end of a book. A wrapper holding a Book logs an
 * event, opens that book's detail screen and calls refreshReadBook on the end activity.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookWrapper;

class BookEndGuessLikeClickListener
        implements BookEndGuessLikeGridAdapter.OnItemClickListener {
    final BookEndActivity activity;

    BookEndGuessLikeClickListener(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public void onItemClick(BookWrapper bookWrapper) {
        // Null wrappers, and wrappers without a book, are ignored without feedback.
        if (bookWrapper != null && bookWrapper.getBook() != null) {
            EventTracker.logEvent("", new String[0]);
            BookDetailActivity.launch(activity, bookWrapper.getBook().bookId);
            activity.refreshReadBook();
        }
    }
}
