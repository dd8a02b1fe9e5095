/*
 * Forwards a row click to the adapter's itemClickListener, passing the row's item view and the
 * position captured when this listener was made.
 */
package com.netease.snailread.activity;

import android.view.View;

class SearchUserViewHolderClickListener implements View.OnClickListener {
    SearchUserViewHolderClickListener(SearchUserActivity.UserSearchAdapter holder, SearchUserActivity.UserSearchAdapter.UserViewHolder viewHolder, int position) {
        this.holder = holder;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        holder.itemClickListener.onItemClick(viewHolder.itemView, position);
    }

    final SearchUserActivity.UserSearchAdapter holder;
    final SearchUserActivity.UserSearchAdapter.UserViewHolder viewHolder;
    /**
     * This is fixed at creation, so the reported position is the one from binding even if the list
     * changes before the next rebind.
     */
    final int position;
}
