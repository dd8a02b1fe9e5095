/*
 * Click handler for book grid cells: it reads the BookWrapper stored as the clicked view's tag and
 * opens that book's detail page.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookWrapper;

class BookItemClickListener implements View.OnClickListener {
    final /* synthetic */ UserMainPageActivity.BookGridAdapter activity;

    BookItemClickListener(UserMainPageActivity.BookGridAdapter bookGridAdapter) {
        this.activity = bookGridAdapter;
    }

    @Override
    public void onClick(View v) {
        // If the tag is not a BookWrapper, or launching fails, the exception is caught and
        // ignored, so the click simply does nothing.
        try {
            BookWrapper book = (BookWrapper) v.getTag();
            BookDetailActivity.launch(v.getContext(), book);
            EventTracker.logEvent("", new String[0]);
        } catch (Exception e) {
        }
    }
}
