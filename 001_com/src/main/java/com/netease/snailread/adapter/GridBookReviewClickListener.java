/*
 * Reports a click on a grid book review cell. The BookReview tagged on the holder's item view goes
 * to the adapter's itemClickListener when both exist. The listener is reached through
 * holder.adapter; the adapter field set in the constructor is not read here.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.BookReview;

class GridBookReviewClickListener implements View.OnClickListener {

    final GridBookReviewAdapter adapter;

    final GridBookReviewAdapter.ReviewHolder holder;

    GridBookReviewClickListener(GridBookReviewAdapter.ReviewHolder parentHolder, GridBookReviewAdapter parentAdapter ){
        holder = parentHolder;
        adapter = parentAdapter;
    }

    @Override
    public void onClick(View v) {
        BookReview book = (BookReview) holder.itemView.getTag();
        if (book != null && holder.adapter.itemClickListener != null) {
            holder.adapter.itemClickListener.onItemClick(book);
        }
    }
}
