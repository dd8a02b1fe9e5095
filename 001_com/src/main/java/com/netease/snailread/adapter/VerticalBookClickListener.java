/*
 * Forwards a click on a vertical book row to clickListener.onBookClick with the BookState from the
 * item view tag, if both exist.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.book.model.BookState;

class VerticalBookClickListener implements View.OnClickListener {

    final VerticalBookListAdapter.VerticalBookViewHolder holder;

    final VerticalBookListAdapter adapter;

    VerticalBookClickListener(VerticalBookListAdapter.VerticalBookViewHolder holder,
                              VerticalBookListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The listener is read via the holder's adapter reference, not the adapter field passed to
        // the constructor.
        BookState state = (BookState)holder.itemView.getTag();
        if (state != null && holder.adapter.clickListener != null) {
            holder.adapter.clickListener.onBookClick(state);
        }
    }
}
