/*
 * Stacks a RecyclerView and an optional empty-data view in one FrameLayout, so the empty view is
 * drawn over the list when visible. The RecyclerView is built once in the constructor, inflated
 * from a layout or created in code depending on a styled boolean, and the empty view can later be
 * swapped, shown or hidden.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.R;

public class RecyclerViewWrapper extends FrameLayout {
    private boolean useCustomLayout;

    public RecyclerViewWrapper(Context context) {
        super(context);

        this.context = context;
        this.initRecyclerView(context);
    }

    public RecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // useCustomLayout must be read before initRecyclerView, because createRecyclerView
        // consults it; the one-argument constructor leaves it false.
        if (a.hasValue(19)) {
            useCustomLayout = a.getBoolean(R.styleable.PullToRefresh_ptrUseCustomRecyclerView, false);
        }
        a.recycle();
        this.initRecyclerView(context);
    }

    void initRecyclerView(Context context) {
        this.recyclerView = this.createRecyclerView(context);
        this.addView(this.recyclerView);
    }

    protected RecyclerView createRecyclerView(Context context) {
        // Inflating with a null parent drops the root's XML layout params, so addView gives it
        // FrameLayout defaults.
        return useCustomLayout ? (RecyclerView) LayoutInflater.from(context).inflate(com.netease.snailread.R.layout.pulltorefresh_recyclerview, null) : new RecyclerView(context);
    }

    public void setEmptyView(View view) {
        if (this.emptyView != null) {
            this.removeView(this.emptyView);
        }
        if (view != null) {
            this.addView(view);
        }
        this.emptyView = view;
    }

    /**
     * Inflation runs before the old view is removed, so a failing layout id is swallowed by the
     * catch and leaves the current empty view in place.
     */
    public void setEmptyView(int viewLayout) {
        try {
            View view = LayoutInflater.from(context).inflate(viewLayout, null);
            if (this.emptyView != null) {
                this.removeView(this.emptyView);
            }
            if (view != null) {
                this.addView(view);
            }
            this.emptyView = view;
        } catch (Exception e) {
        }
    }

    public void setEmptyViewVisibility(boolean visible) {
        if (this.emptyView == null) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden empty view takes no space; without an empty view
        // the call does nothing.
        this.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    private Context context = null;

    private RecyclerView recyclerView = null;
    private View emptyView = null;
}
