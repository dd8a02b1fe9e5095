package com.netease.snailread.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Lets the header, footer, group title and load-more rows of the base adapters span a whole line
 * of a grid. The span lookup that the screen set stays in charge of every other row.
 */
final class FullSpan {

    interface Rows {
        boolean isFullSpan(int position);
    }

    private FullSpan() {
    }

    static void apply(RecyclerView recyclerView, final WrapRecyclerViewBaseAdapter<?> adapter) {
        apply(recyclerView, new Rows() {
            @Override
            public boolean isFullSpan(int position) {
                return adapter.isFullSpan(position);
            }
        });
    }

    static void apply(RecyclerView recyclerView, final Rows rows) {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
        final GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (rows.isFullSpan(position)) {
                    return grid.getSpanCount();
                }
                return previous != null ? previous.getSpanSize(position) : 1;
            }
        });
    }
}
