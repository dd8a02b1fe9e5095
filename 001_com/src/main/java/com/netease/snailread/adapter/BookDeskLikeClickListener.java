/*
 * Reports a click on a book desk dynamic row's like target to the adapter listener's onAnswerClick
 * with the tagged AnswerWrapper; a null tag or listener skips it.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.AnswerWrapper;

class BookDeskLikeClickListener implements View.OnClickListener {

    final BookDeskDynamicAdapter.DynamicViewHolder holder;
    BookDeskLikeClickListener(BookDeskDynamicAdapter.DynamicViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AnswerWrapper wrapper = (AnswerWrapper)holder.itemView.getTag();
        if (wrapper != null && holder.adapter.listener != null) {
            holder.adapter.listener.onAnswerClick(wrapper);
        }
    }
}
