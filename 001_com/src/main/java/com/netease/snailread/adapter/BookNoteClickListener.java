/*
 * Forwards a click on a book note row to the adapter's listener, passing the TagGroup stored on
 * the row view; a null tag or a null listener ends the click.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.book.group.TagGroup;

class BookNoteClickListener implements View.OnClickListener {

    final BookNoteListAdapter.BookNoteViewHolder holder;

    BookNoteClickListener(BookNoteListAdapter.BookNoteViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The tag is read from the holder's row view rather than the clicked view v, so every
        // child sharing this listener reports the same row.
        TagGroup entry = (TagGroup) holder.itemView.getTag();
        if(entry != null && holder.adapter.listener != null) {
            holder.adapter.listener.onBookAction(entry);
        }
    }
}
