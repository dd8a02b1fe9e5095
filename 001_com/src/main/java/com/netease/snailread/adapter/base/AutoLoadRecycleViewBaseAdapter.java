package com.netease.snailread.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A list whose last row is the load-more footer (view type {@link #TYPE_LOAD_MORE}). Subclasses
 * say how many data rows they hold, create the footer's holder through
 * {@link #getLoadMoreViewHolder(ViewGroup)} for that view type, and bind their rows before it.
 */
public abstract class AutoLoadRecycleViewBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_LOAD_MORE = 1;

    protected abstract int getDataCount();

    @Override
    public int getItemCount() {
        return getDataCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_LOAD_MORE : 0;
    }

    protected RecyclerView.ViewHolder getLoadMoreViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(com.netease.snailread.R.layout.adapter_load_more_footer, parent, false)) {
        };
    }
}
