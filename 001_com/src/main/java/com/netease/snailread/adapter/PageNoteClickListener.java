/*
 * At click time, reads the BookTag tagged on the holder's item view and passes it to the adapter's
 * onActionListener.onTagClick when both exist.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.book.model.BookTag;

class PageNoteClickListener implements View.OnClickListener {

    final PageNoteListAdapter.PageNoteViewHolder holder;

    PageNoteClickListener(PageNoteListAdapter.PageNoteViewHolder instance){
        holder = instance;
    }

    @Override
    public void onClick(View v) {
        BookTag tag = (BookTag) holder.itemView.getTag();
        if (tag != null && holder.adapter.onActionListener != null) {
            holder.adapter.onActionListener.onTagClick(tag);
        }
    }
}
