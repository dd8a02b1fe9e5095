/*
 * Deferred load-more task for the notes grid. It asks for more only when the grid is not already
 * refreshing, so the two never run together.
 */
package com.netease.snailread.fragment;

class NotesDelayedLoadRunnable implements Runnable {
    final NotesFragment fragment;

    NotesDelayedLoadRunnable(NotesFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (!fragment.noteGrid.isRefreshing()) {
            fragment.noteGrid.requestLoadMore();
        }
    }
}
