package com.netease.snailread.view.book;

import android.support.v7.widget.GridLayoutManager;

/** Puts the given adapter position at the top of the notes grid. */
class ScrollToPositionTask implements Runnable {
    final NoteGridLayout layout;
    final int position;

    ScrollToPositionTask(NoteGridLayout layout, int position) {
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void run() {
        if (layout.layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layout.layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            layout.recyclerView.scrollToPosition(position);
        }
        layout.updateHeaderOnScroll();
    }
}
