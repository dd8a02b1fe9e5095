package com.netease.snailread.view.book;

/** Puts the catalog's current chapter (a flat list position) at the top of the list. */
class ScrollToPositionRunnable implements Runnable {
    final BookTocView tocView;
    final int position;

    ScrollToPositionRunnable(BookTocView tocView, int position) {
        this.tocView = tocView;
        this.position = position;
    }

    @Override
    public void run() {
        if (tocView.tocList != null && position >= 0) {
            tocView.tocList.setSelection(position);
        }
    }
}
