/*
 * Pull-to-refresh recycler view that supplies a NestRecyclerViewWrapper as its refreshable view;
 * its constructors only forward to the parent class.
 */
package com.netease.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class NestPullToRefreshRecyclerView extends PullToRefreshRecyclerView {
    /**
     * Goes through createRecyclerViewWrapper, so the override below decides which wrapper is built
     * from the given context and attributes.
     */
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerViewWrapper(context, attrs);
    }

    public NestPullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public NestPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestPullToRefreshRecyclerView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public NestPullToRefreshRecyclerView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animationStyle) {
        super(context, mode, animationStyle);
    }

    /**
     * Builds a new wrapper on each call.
     */
    @Override
    protected RecyclerViewWrapper createRecyclerViewWrapper(Context context, AttributeSet attrs) {
        return new NestRecyclerViewWrapper(context, attrs);
    }
}
