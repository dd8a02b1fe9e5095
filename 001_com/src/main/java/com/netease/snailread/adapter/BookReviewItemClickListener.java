/*
 * Sends a click on a review book row to the generic onItemClick callback. It reads the holder
 * row's tag as a BookReviewBookItem and passes it on as a BookReviewItem; a null tag or a null
 * listener does nothing.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewItem;

class BookReviewItemClickListener implements View.OnClickListener {

    final BookReviewDetailAdapter.BookViewHolder holder;

    BookReviewItemClickListener(BookReviewDetailAdapter.BookViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        BookReviewBookItem entry = (BookReviewBookItem) holder.itemView.getTag();
        if(entry != null && holder.adapter.listener != null) {
            holder.adapter.listener.onItemClick((BookReviewItem)entry);
        }
    }
}
