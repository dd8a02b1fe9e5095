/*
 * Opens the review detail screen when a review row at the end of a book is tapped, after logging
 * an event, then calls refreshReadBook on the end activity.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookReview;

class BookEndItemClickListener
        implements android.widget.AdapterView.OnItemClickListener {
    final BookEndActivity activity;

    BookEndItemClickListener(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is read from the adapter and cast to BookReview; a null item does
        // nothing.
        BookReview review = (BookReview) parent.getAdapter().getItem(position);
        if (review != null) {
            EventTracker.logEvent("", new String[0]);
            BookReviewDetailActivity.launch(activity, review.getBookReviewId());
            activity.refreshReadBook();
        }
    }
}
