package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookWrapper;

class BookEndGuessLikeClickListener
        implements BookEndGuessLikeGridAdapter.OnItemClickListener {
    final BookEndActivity activity;

    BookEndGuessLikeClickListener(BookEndActivity bookendactivity) {
        super();
        activity = bookendactivity;
    }

    @Override
    public void onItemClick(BookWrapper bookwrapper) {
        if (bookwrapper != null && bookwrapper.getBook() != null) {
            EventTracker.logEvent("", new String[0]);
            BookDetailActivity.launch(activity, bookwrapper.getBook().bookId);
            activity.refreshReadBook();
        }
    }
}
