/*
 * Logs a chapter click and opens the tapped sub-chapter. The child item is looked up in the view's
 * adapter and passed to handleItemSelected. The lookup is skipped when the adapter is null, and
 * the call is skipped when the item is null.
 */
package com.netease.snailread.view.book;

import android.view.View;
import android.widget.ExpandableListView;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.model.BookChapter;

class TocChildClickListener implements ExpandableListView.OnChildClickListener {
    final BookTocView tocView;

    TocChildClickListener(BookTocView tocView) {
        this.tocView = tocView;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        EventTracker.trackReader1_19(tocView.currentHref, tocView.bookId);

        if (tocView.tocAdapter != null) {
            final BookChapter chapter = tocView.tocAdapter.getChildItem(groupPosition, childPosition);

            if (chapter != null) {
                tocView.handleItemSelected(chapter);
            }
        }

        // Returning true marks the click as handled, so the list does no default processing of its
        // own.
        return true;
    }
}
