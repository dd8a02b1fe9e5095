/*
 * Logs exposure events for items shown in the book detail list while the fragment is visible, and
 * turns exposure tracking off on the RecyclerView when it is not. Reviews and questions are logged
 * with their adapter position converted into an index within their own section.
 */
package com.netease.snailread.fragment;

import com.netease.exposurestatis.Exposable;
import com.netease.snailread.adapter.BookParticularAdapter;
import com.netease.snailread.analytics.EventTracker;

class BookParticularExposureListener implements BookParticularAdapter.ItemExposureListener {

    final BookParticularFragment fragment;

    BookParticularExposureListener(BookParticularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemExposure(int position, String type, Object data) {
        // The else branch casts recyclerView to Exposable, so that view must implement it.
        if (fragment.getUserVisibleHint()) {
            // A null data object is logged as an empty extra.
            String extra = "";
            if (data != null) {
                extra = data.toString();
            }
            if ("BookReview".equals(type)) {
                int dataPosition = fragment.adapter.toDataPosition(position, 3);
                EventTracker.logEvent("", fragment.bookId, extra, String.valueOf(dataPosition));
            } else if ("Question".equals(type)) {
                int dataPosition = fragment.adapter.toDataPosition(position, 1);
                EventTracker.logEvent("", fragment.bookId, extra, String.valueOf(dataPosition));
            } else if ("Book".equals(type)) {
                // Book items log the raw adapter position before the extra, the reverse of the
                // order used for reviews and questions.
                EventTracker.logEvent("", fragment.bookId, String.valueOf(position), extra);
            }
        } else {
            ((Exposable) fragment.recyclerView).setExposureVisible(false);
        }
    }

}
