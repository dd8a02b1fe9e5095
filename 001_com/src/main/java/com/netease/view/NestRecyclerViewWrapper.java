package com.netease.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerViewWrapper for a list inside another scrolling parent: its RecyclerView takes part in
 * nested scrolling, so the parent scrolls first.
 */
public class NestRecyclerViewWrapper extends RecyclerViewWrapper {

    public NestRecyclerViewWrapper(Context context) {
        super(context);
    }

    public NestRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecyclerView(Context context) {
        RecyclerView recyclerView = super.createRecyclerView(context);
        recyclerView.setNestedScrollingEnabled(true);
        return recyclerView;
    }
}
