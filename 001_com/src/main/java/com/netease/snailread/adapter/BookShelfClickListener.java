/*
 * Handles taps on a shelf book row: in edit mode it toggles the row's check box if the box is
 * enabled; otherwise it reports the tagged SelectBookState to onBookClicked.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.viewmodel.SelectBookState;

class BookShelfClickListener implements View.OnClickListener {

    final BookShelfAdapter.BookViewHolder holder;

    BookShelfClickListener(BookShelfAdapter.BookViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.adapter.editMode) {
            if(holder.checkBox.isEnabled()) {
                // toggle() flips the check state, so any check-change listener on the box fires as
                // if the box itself had been tapped.
                holder.checkBox.toggle();
            }
        } else {    // open book
            SelectBookState entry = (SelectBookState)holder.itemView.getTag();
            if(entry != null && holder.adapter.listener != null) {
                holder.adapter.listener.onBookClicked(entry);
            }
        }
    }
}
