/*
 * Handles clicks on image rows of the review detail list by handing the BookReviewItem tagged on
 * the holder's row view to onItemClick, when the item and the listener are both non-null.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.BookReviewItem;

class BookReviewDetailFirstClickListener implements View.OnClickListener {

    final BookReviewDetailAdapter.ImageViewHolder holder;

    BookReviewDetailFirstClickListener(BookReviewDetailAdapter.ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        BookReviewItem item = (BookReviewItem)holder.itemView.getTag();
        if (item != null && holder.adapter.listener != null) {
            holder.adapter.listener.onItemClick(item);
        }
    }
}
