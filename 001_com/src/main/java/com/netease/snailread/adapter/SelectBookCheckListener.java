/*
 * Check-change handler for a book row in the add-books-to-shelf list. It works on the
 * SelectBookState tagged on the holder's item view and notifies every listener in the adapter's
 * actionListeners. Outside the click-through case, the change is written both to the state object
 * and to the adapter by book id before listeners hear onBookCheckChanged, so both records agree
 * when the listeners run. A row with no tagged state is ignored.
 */
package com.netease.snailread.adapter;

import android.widget.CompoundButton;

import com.netease.snailread.viewmodel.SelectBookState;

class SelectBookCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AddBooksOnShelfAdapter.BookViewHolder holder;

    SelectBookCheckListener(AddBooksOnShelfAdapter.BookViewHolder instance){
        holder = instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SelectBookState bookState = (SelectBookState) holder.itemView.getTag();

        if (bookState != null) {
            // In select mode a check is passed on as a book click and the box is reset
            if (isChecked && holder.adapter.selectMode) {
                if (holder.adapter.actionListeners != null && holder.adapter.actionListeners.size() > 0) {
                    for (AddBooksOnShelfAdapter.OnActionListener l : holder.adapter.actionListeners) {
                        l.onBookClick(bookState);
                    }
                }
                holder.setCheckedSilently(false);
            }else {
                bookState.setChecked(isChecked);
                holder.adapter.setBookCheckedById(bookState.getBookId(), isChecked);
                if (holder.adapter.actionListeners != null && holder.adapter.actionListeners.size() > 0) {
                    for (AddBooksOnShelfAdapter.OnActionListener l : holder.adapter.actionListeners) {
                        l.onBookCheckChanged(bookState, isChecked);
                    }
                }
            }
        }
    }
}
