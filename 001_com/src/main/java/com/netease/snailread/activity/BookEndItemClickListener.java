package com.netease.snailread.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookReview;

class BookEndItemClickListener
        implements android.widget.AdapterView.OnItemClickListener {
    final BookEndActivity activity;

    BookEndItemClickListener(BookEndActivity bookendactivity) {
        super();
        activity = bookendactivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        BookReview bookreview = (BookReview) adapterview.getAdapter().getItem(i);
        if (bookreview != null) {
            EventTracker.logEvent("", new String[0]);
            BookReviewDetailActivity.launch(activity, bookreview.getBookReviewId());
            activity.refreshReadBook();
        }
    }
}
