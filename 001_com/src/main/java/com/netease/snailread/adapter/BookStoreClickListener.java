/*
 * Turns a click on a book store item into an onItemClick call with the view, its position and the
 * matching ContentEntry, after it logs tracking events. The view tag must be an Integer position
 * into the adapter's entries.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.log.Logger;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.listener2.OnItemClickListener;

class BookStoreClickListener implements View.OnClickListener {

    final BookStoreAdapter adapter;

    BookStoreClickListener(BookStoreAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        OnItemClickListener listener = adapter.itemClickListener;
        try {
            if (listener != null) {
                int pos = (Integer) view.getTag();
                ContentEntry entry = adapter.entries.get(pos);
                // Rows of view type 2 log one event, plus a second one at positions 0 and 1; other
                // types log one event.
                int type = adapter.getItemViewType(pos);
                if (type == 2) {
                    EventTracker.logEvent("", new String[0]);
                    if (pos == 0) {
                        EventTracker.logEvent("", new String[0]);
                    } else if (pos == 1) {
                        EventTracker.logEvent("", new String[0]);
                    }
                } else {
                    EventTracker.logEvent("", new String[0]);
                }

                adapter.itemClickListener.onItemClick(view, pos, entry);
            }
        } catch (Exception e) {
            // A missing or non-Integer tag, or a position outside entries, ends up here: the error
            // is logged and the click is dropped.
            e.printStackTrace();
            Logger.error("", "" + e.getMessage());
        }
    }
}
