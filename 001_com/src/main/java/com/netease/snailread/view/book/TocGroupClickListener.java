/*
 * Same flow as child clicks, but for a top-level chapter: log the click, look up the group item,
 * and call handleItemSelected if both the adapter and the item exist.
 */
package com.netease.snailread.view.book;

import android.view.View;
import android.widget.ExpandableListView;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.model.BookChapter;

class TocGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final BookTocView tocView;

    TocGroupClickListener(BookTocView tocView) {
        this.tocView = tocView;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        EventTracker.trackReader1_19(tocView.currentHref, tocView.bookId);

        if (tocView.tocAdapter != null) {
            final BookChapter chapter = tocView.tocAdapter.getGroupItem(groupPosition);

            if (chapter != null) {
                tocView.handleItemSelected(chapter);
            }
        }

        // Consuming the click keeps ExpandableListView from toggling the group itself. Expansion
        // changes only through explicit expandGroup or collapseGroup calls, such as those in
        // TocGroupExpandListener.
        return true;
    }
}
