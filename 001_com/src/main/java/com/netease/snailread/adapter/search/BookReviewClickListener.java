/*
 * Opens the review detail screen for a tapped book review result. The tag that
 * SearchResultBookReviewAdapter sets on each row is cast to Long as the review ID, and any
 * exception ends the click quietly.
 */
package com.netease.snailread.adapter.search;

import android.view.View;

import com.netease.snailread.activity.BookReviewDetailActivity;
import com.netease.snailread.analytics.EventTracker;

class BookReviewClickListener implements View.OnClickListener {

    final SearchResultBookReviewAdapter adapter;

    BookReviewClickListener(SearchResultBookReviewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            long bookReviewId = (Long) view.getTag();
            BookReviewDetailActivity.launch(adapter.context, bookReviewId);
            EventTracker.logEvent("", new String[]{});
        } catch (Exception e) {
        }
    }
}
