/*
 * A left swipe on the fling layout calls showPanel(true) on the table-of-contents view.
 */
package com.netease.snailread.view.book;

class TocFlingListener implements FlingRelativeLayout.LeftDirectionListener {
    final BookTocView tocView;

    TocFlingListener(BookTocView tocView) {
        this.tocView = tocView;
    }

    @Override
    public void onLeftSwipe() {
        tocView.showPanel(true);
    }
}
