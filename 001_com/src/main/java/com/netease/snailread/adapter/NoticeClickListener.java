/*
 * At click time, reads the Notice tagged on the holder's item view and passes it to the adapter's
 * actionListener.onItemClicked when both exist.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.base.Notice;

class NoticeClickListener implements View.OnClickListener {

    final NoticeAdapter.NoticeViewHolder holder;

    NoticeClickListener(NoticeAdapter.NoticeViewHolder instance){
        holder = instance;
    }

    @Override
    public void onClick(View v) {
        Notice notice = (Notice) holder.itemView.getTag();
        if (notice != null && holder.adapter.actionListener != null) {
            holder.adapter.actionListener.onItemClicked(notice);
        }
    }
}
