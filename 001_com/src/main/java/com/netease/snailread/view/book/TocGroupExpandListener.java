/*
 * TocAdapter subclass tied to a BookTocView that flips a group when told its expand state. An
 * expanded group is collapsed; a collapsed group is expanded and scrolled into view. The expanded
 * flag is therefore the state before the flip.
 */
package com.netease.snailread.view.book;

class TocGroupExpandListener extends BookTocView.TocAdapter {
    final BookTocView tocView;

    TocGroupExpandListener(BookTocView tocView) {
        // The qualified super call is needed because TocAdapter is an inner class of BookTocView
        // and needs an enclosing instance.
        tocView.super();
        this.tocView = tocView;
    }

    @Override
    public void onExpandStateChanged(boolean expanded, int groupPosition) {
        if (tocView.tocList != null) {
            if (expanded) {
                tocView.tocList.collapseGroup(groupPosition);
            } else {
                tocView.tocList.expandGroup(groupPosition);
                tocView.scrollToGroup(groupPosition);
            }
        }
    }
}
