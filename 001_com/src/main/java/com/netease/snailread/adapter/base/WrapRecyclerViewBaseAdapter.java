package com.netease.snailread.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the app's list adapters: a data list bound through {@link RvViewHolder}s, with at most
 * one header row before the items and one footer row after them.
 * <p>
 * Adapter positions count the header: with a header, position 1 is data item 0. Item rows have
 * view type {@link #TYPE_ITEM} (0); subclasses may map that to their own types in
 * getItemViewType and give each type its layout through {@link #getLayoutId(int)}.
 */
public abstract class WrapRecyclerViewBaseAdapter<T> extends RecyclerView.Adapter<WrapRecyclerViewBaseAdapter.RvViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 10001;
    public static final int TYPE_FOOTER = 10002;

    protected Context context;
    protected List<T> dataList;
    protected View headerView;
    protected View footerView;
    protected int layoutId;
    protected boolean loadMoreEnabled = true;

    public WrapRecyclerViewBaseAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Makes the holder of an item row. The view is inflated from {@link #getLayoutId(int)}, or
     * null when that gives no layout.
     */
    protected abstract RvViewHolder createViewHolder(View itemView, int viewType);

    /** The layout of an item row of the given type; by default the one given to the constructor. */
    protected int getLayoutId(int viewType) {
        return layoutId;
    }

    public void setData(List<T> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataList;
    }

    /** The data item shown at an adapter position, or null for the header, footer or no data. */
    public T getItem(int position) {
        int index = toDataPosition(position);
        return index >= 0 && dataList != null && index < dataList.size() ? dataList.get(index) : null;
    }

    /** Data index of an adapter position: the position less the header row. */
    public int toDataPosition(int position) {
        return headerView != null ? position - 1 : position;
    }

    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    public int getFooterCount() {
        return footerView != null ? 1 : 0;
    }

    public void setHeaderLayout(int layoutRes) {
        addHeaderView(LayoutInflater.from(context).inflate(layoutRes, null, false));
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    /** Turning the header off drops the header view; a later addHeaderView brings one back. */
    public void setHeaderEnabled(boolean enabled) {
        if (!enabled && headerView != null) {
            headerView = null;
            notifyDataSetChanged();
        }
    }

    public void setFooterLayout(int layoutRes) {
        addFooterView(LayoutInflater.from(context).inflate(layoutRes, null, false));
    }

    public void addFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return footerView;
    }

    /** Whether a {@link WrapLoadingMoreAdapter} around this adapter may ask for further pages. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isHeaderPosition(int position) {
        return headerView != null && position == 0;
    }

    public boolean isFooterPosition(int position) {
        return footerView != null && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new FixedViewHolder(detach(headerView));
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(detach(footerView));
        }
        int layout = getLayoutId(viewType);
        View itemView = layout > 0 ? LayoutInflater.from(context).inflate(layout, parent, false) : null;
        return createViewHolder(itemView, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RvViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        holder.bindData(getItem(position), position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        FullSpan.apply(recyclerView, this);
    }

    /** Header and footer rows take a whole line in a grid. */
    protected boolean isFullSpan(int position) {
        return isHeaderPosition(position) || isFooterPosition(position);
    }

    static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Holds one row's views. The constructor finds the views through {@link #initViews(View)};
     * each bind hands the row's item to {@link #bindData(Object, int)}.
     */
    public abstract static class RvViewHolder<T> extends RecyclerView.ViewHolder {

        protected int viewType;

        public RvViewHolder(View itemView) {
            this(itemView, TYPE_ITEM);
        }

        public RvViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            init(itemView, viewType);
        }

        void init(View itemView, int viewType) {
            initViews(itemView);
        }

        protected abstract void initViews(View itemView);

        protected abstract void bindData(T item, int position);
    }

    /** The header or footer row: its view is the one given to the adapter, and binds nothing. */
    static class FixedViewHolder extends RvViewHolder<Object> {

        FixedViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
        }

        @Override
        protected void bindData(Object item, int position) {
        }
    }
}
