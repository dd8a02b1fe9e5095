/*
 * Follow-action click handler for a follow page row. At click time it reads the UserWrapper tagged
 * on the holder's item view and calls the adapter listener's onFollowClick when both exist.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.UserWrapper;

class FollowPageActionListener implements View.OnClickListener {

    final FollowPageAdapter.FollowHolder holder;

    FollowPageActionListener(FollowPageAdapter.FollowHolder instance){
        holder = instance;
    }

    @Override
    public void onClick(View v) {
        UserWrapper userWrapper = (UserWrapper) holder.itemView.getTag();
        if (userWrapper != null && holder.adapter.listener != null) {
            holder.adapter.listener.onFollowClick(userWrapper);
        }
    }
}
