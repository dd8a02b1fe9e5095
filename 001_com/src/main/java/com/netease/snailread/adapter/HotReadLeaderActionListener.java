/*
 * At click time, reads the UserWrapper tagged on the holder's item view and calls the adapter's
 * actionListener.onUserClick with it when both exist.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.UserWrapper;

class HotReadLeaderActionListener implements View.OnClickListener {

    final HotReadLeaderAdapter.UserViewHolder holder;

    HotReadLeaderActionListener(HotReadLeaderAdapter.UserViewHolder instance){
        holder = instance;
    }

    @Override
    public void onClick(View v) {
        UserWrapper item = (UserWrapper) holder.itemView.getTag();
        if (item != null && holder.adapter.actionListener != null) {
            holder.adapter.actionListener.onUserClick(item);
        }
    }
}
