/*
 * Forwards a long press on a text answer item to the AnswerContentAdapter listener with the
 * adapter's position, its wrapper and the AnswerItem tagged on the item view.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.AnswerItem;

class AnswerContentButtonLongClickListener implements View.OnLongClickListener {

    final AnswerContentAdapter.TextAnswerViewHolder holder;
    AnswerContentButtonLongClickListener(AnswerContentAdapter.TextAnswerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        AnswerItem item = (AnswerItem)holder.itemView.getTag();
        // The press counts as consumed whenever an AnswerItem is tagged, even with no listener, so
        // no normal click follows; with no item it returns false.
        boolean click = false;
        if (item != null) {
            if (holder.adapter.listener != null) {
                holder.adapter.listener.onAnswerLongClick(v, holder.adapter.position, holder.adapter.wrapper, item);
            }
            click = true;
        }
        return click;
    }
}
