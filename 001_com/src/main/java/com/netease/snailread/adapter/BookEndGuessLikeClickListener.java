/*
 * Passes the BookWrapper tagged on a grid cell to the grid adapter's itemClickListener when the
 * cell is clicked, if both are present.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.BookWrapper;

class BookEndGuessLikeClickListener implements View.OnClickListener {

    final BookEndGuessLikeGridAdapter.GuessLikeViewHolder holder;
    final BookEndGuessLikeGridAdapter adapter;

    BookEndGuessLikeClickListener(BookEndGuessLikeGridAdapter.GuessLikeViewHolder holder, BookEndGuessLikeGridAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The listener is reached through the holder's own adapter reference rather than the
        // adapter passed to this constructor.
        BookWrapper wrapper = (BookWrapper)holder.itemView.getTag();
        if (wrapper != null && holder.adapter.itemClickListener != null) {
            holder.adapter.itemClickListener.onItemClick(wrapper);
        }
    }
}
