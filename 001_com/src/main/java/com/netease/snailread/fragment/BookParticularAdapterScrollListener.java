/*
 * Scrolls the book detail list back to its top item whenever the adapter reports that a content
 * section was expanded or collapsed, and logs an event on expand.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.adapter.BookParticularAdapter;
import com.netease.snailread.analytics.EventTracker;
import android.support.v7.widget.LinearLayoutManager;

class BookParticularAdapterScrollListener implements BookParticularAdapter.ContentLengthListener {

    final BookParticularFragment fragment;

    BookParticularAdapterScrollListener(BookParticularFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both callbacks scroll to position 0, shifted up by getTopOffset, and the cast requires the
     * RecyclerView to use a LinearLayoutManager.
     */
    @Override
    public void onExpandStateChanged(boolean isExpand) {
        if (isExpand) {
            EventTracker.logEvent("", new String[]{});
        }
        ((LinearLayoutManager) fragment.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -fragment.getTopOffset());
    }

    /**
     * Same scroll as on expand, without the event.
     */
    @Override
    public void onCollapseStateChanged(boolean isExpand) {
        ((LinearLayoutManager) fragment.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -fragment.getTopOffset());
    }

}
