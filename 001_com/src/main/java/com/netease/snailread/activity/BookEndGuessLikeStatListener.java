/*
 * Logs an exposure event each time the related-books grid reports a cell as shown, passing the
 * cell's parameter as text together with its position.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.analytics.EventTracker;

class BookEndGuessLikeStatListener
        implements BookEndGuessLikeGridAdapter.OnItemExposureListener {
    final BookEndActivity activity;

    BookEndGuessLikeStatListener(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public void onItemExposed(int position, int reason, Object param) {
        String bookId;
        // A null param is logged as an empty id, so the event still carries both values.
        if (param != null)
            bookId = param.toString();
        else
            bookId = "";
        EventTracker.logEventSecondary("", new String[]{
                bookId, String.valueOf(position)
        });
    }
}
