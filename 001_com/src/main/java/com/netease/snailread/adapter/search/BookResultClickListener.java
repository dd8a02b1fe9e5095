/*
 * Opens the detail screen for a tapped book search result. The clicked view's tag holds the row
 * position, which indexes the adapter's book list, and any exception on the way ends the click
 * without effect.
 */
package com.netease.snailread.adapter.search;

import android.view.View;

import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.BookWrapper;

class BookResultClickListener implements View.OnClickListener {

    final SearchResultBookAdapter adapter;

    BookResultClickListener(SearchResultBookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            int pos = (Integer) view.getTag();
            BookWrapper wrapper = adapter.books.get(pos);
            BookDetailActivity.launch(adapter.context, wrapper);
            EventTracker.logEvent("", new String[]{});
        } catch (Exception e) {
        }
    }
}
