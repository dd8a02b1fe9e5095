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
    public void onItemExposure(int viewType, String typeInfo, Object object) {
        if (fragment.getUserVisibleHint()) {
            String extra = "";
            if (object != null) {
                extra = object.toString();
            }
            if ("BookReview".equals(typeInfo)) {
                int dataPosition = fragment.adapter.toDataPosition(viewType, 3);
                EventTracker.logEvent("", fragment.bookId, extra, String.valueOf(dataPosition));
            } else if ("Question".equals(typeInfo)) {
                int dataPosition = fragment.adapter.toDataPosition(viewType, 1);
                EventTracker.logEvent("", fragment.bookId, extra, String.valueOf(dataPosition));
            } else if ("Book".equals(typeInfo)) {
                EventTracker.logEvent("", fragment.bookId, String.valueOf(viewType), extra);
            }
        } else {
            ((Exposable) fragment.recyclerView).setExposureVisible(false);
        }
    }

}
