/*
 * Opens the reader for a clicked HadExchangeBookAdapter row. The view's tag gives the position,
 * and that record's book id is passed to ReadBookNewActivity together with the adapter's activity;
 * an event is then logged.
 */
package com.netease.snailread.adapter.coins;

import android.view.View;

import com.netease.log.Logger;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.analytics.EventTracker;

class HadExchangeClickListener implements View.OnClickListener {

    final HadExchangeBookAdapter adapter;

    HadExchangeClickListener(HadExchangeBookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            int position = (int) v.getTag();
            // The cast, the lookup and the start call all sit inside the try, so a missing tag or
            // a position equal to the list size is logged instead of crashing.
            if (position <= adapter.books.size()) {
                String bookId = adapter.books.get(position).book.bookId;
                ReadBookNewActivity.startReadingById(this.adapter.activity, bookId, "");
                EventTracker.logEvent("", new String[] {});
            }
        } catch (Exception e) {
            Logger.e("HadExchangeBookAdapter", "when click book crashed, message = " + e.getMessage());
        }
    }
}
