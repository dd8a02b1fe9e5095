/*
 * Forwards RecyclerView scroll events to the detail fragment.
 */
package com.netease.snailread.fragment;

import android.support.v7.widget.RecyclerView;

class DetailScrollListener extends RecyclerView.OnScrollListener {
    final BookDetailBaseFragment fragment;

    DetailScrollListener(BookDetailBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        fragment.onScrollStateChanged(recyclerView, newState);
        // The extra scroll listener on the fragment is optional.
        if (fragment.scrollListener != null) {
            fragment.scrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        fragment.onScrolled(recyclerView, dx, dy);
        // Vertical scroll distance is passed to notifyScroll only while the fragment reports that
        // it can scroll.
        if (fragment.isScrollable()) {
            fragment.notifyScroll(dy);
        }
    }
}
