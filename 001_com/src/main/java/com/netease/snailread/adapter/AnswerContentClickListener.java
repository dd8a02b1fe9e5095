/*
 * Forwards a click on an image answer item to its AnswerContentAdapter's listener with the
 * adapter's position and wrapper and the AnswerItem from the item view tag. A missing tag or
 * listener drops the click.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.AnswerItem;

class AnswerContentClickListener implements View.OnClickListener {

    final AnswerContentAdapter.ImageAnswerViewHolder holder;
    AnswerContentClickListener(AnswerContentAdapter.ImageAnswerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AnswerItem item = (AnswerItem)holder.itemView.getTag();
        if (item != null && holder.adapter.listener != null) {
            holder.adapter.listener.onAnswerClick(v, holder.adapter.position, holder.adapter.wrapper, item);
        }
    }
}
