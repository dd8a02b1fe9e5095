package com.netease.snailread.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * The load-more footer around one of the app's list adapters, with the data calls that the
 * screens make on the list passed on to that adapter.
 */
public class LoadMoreAdapter<A extends RecyclerView.Adapter> extends WrapLoadingMoreAdapter<A> {

    public LoadMoreAdapter(Context context, A adapter) {
        super(context, adapter);
    }

    /** The adapter to set on the RecyclerView: the inner adapter with the footer row. */
    public RecyclerView.Adapter getWrapperAdapter() {
        return this;
    }

    /** Hands the list to the inner adapter, which must be a {@link WrapRecyclerViewBaseAdapter}. */
    @SuppressWarnings("unchecked")
    public void setData(List list) {
        ((WrapRecyclerViewBaseAdapter) innerAdapter).setData(list);
    }

    /** Hands the groups to the inner adapter, which must be a {@link GroupWrapRecyclerViewBaseAdapter}. */
    @SuppressWarnings("unchecked")
    public void setGroups(List groups) {
        ((GroupWrapRecyclerViewBaseAdapter) innerAdapter).setGroups(groups);
    }

    /** The list holds nothing: no footer, since there is nothing to follow. */
    public void showEmpty() {
        setState(STATE_HIDDEN);
    }

    /** The screen emptied the list: the footer starts over and the rows go. */
    public void notifyDataCleared() {
        state = STATE_READY;
        notifyDataSetChanged();
    }
}
