package com.netease.snailread.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** the book list's layout: a list that keeps going when the data changes under a layout pass */
class ExchangeBookLayoutManager extends LinearLayoutManager {

    final ExchangeBookActivity activity;

    ExchangeBookLayoutManager(ExchangeBookActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            com.netease.log.Logger.error("ExchangeBookActivity", "layout after data change: " + e.getMessage());
        }
    }
}
