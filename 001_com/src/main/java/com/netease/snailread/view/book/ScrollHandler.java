package com.netease.snailread.view.book;

import android.support.v7.widget.RecyclerView;

/**
 * Scrolling of the notes grid: the floating header follows the first visible group; while the
 * list flings, cells bind without images (paused) and are bound fully once it settles.
 */
class ScrollHandler extends RecyclerView.OnScrollListener {
    final NoteGridLayout layout;

    ScrollHandler(NoteGridLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        layout.paused = newState == RecyclerView.SCROLL_STATE_SETTLING;
        if (!layout.paused) {
            layout.notifyPendingPositions();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        layout.updateHeaderOnScroll();
    }
}
