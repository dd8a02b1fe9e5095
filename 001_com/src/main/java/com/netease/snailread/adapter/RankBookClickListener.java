/*
 * Opens the book detail screen for a clicked ranking entry. It uses the index stored in the view's
 * tag, checks it against the books list size, reads the book id through the entry, logs an
 * analytics event and launches BookDetailActivity.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.log.Logger;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.RankBookEntry;

class RankBookClickListener implements View.OnClickListener {

    final RankBookAdapter adapter;

    RankBookClickListener(RankBookAdapter instance){
        adapter = instance;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; unboxing a null tag throws here, outside the try block.
        int index = (Integer) v.getTag();
        if (index < adapter.books.size()) {
            // Errors from the nested book lookup or the launch are caught and logged, so the click
            // does not crash.
            try {
                RankBookEntry entry = adapter.books.get(index);
                String id = entry.getBook().getBookInfo().bookId;
                String[] params = {};
                EventTracker.logEvent("", params);
                BookDetailActivity.launch(adapter.activity, id);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("RankBookAdapter", "line=110," + e.getMessage());
            }
        }
    }
}
