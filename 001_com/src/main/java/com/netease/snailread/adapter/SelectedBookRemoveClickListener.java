/*
 * Passes the SelectBookState tagged on a selected-book row to onActionListener.onRemove when its
 * remove control is clicked, ignoring clicks without a state or listener.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.viewmodel.SelectBookState;

class SelectedBookRemoveClickListener implements View.OnClickListener {

    final SelectedBookListAdapter.BookViewHolder holder;

    SelectedBookRemoveClickListener(SelectedBookListAdapter.BookViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        SelectBookState state = (SelectBookState)holder.itemView.getTag();
        if (state != null && holder.adapter.onActionListener != null) {
            holder.adapter.onActionListener.onRemove(state);
        }
    }
}
