/*
 * Forwards a click on a book list row to the adapter's click listener, passing the position and
 * BookState captured when this listener was made, plus the adapter's list type read at click time.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.book.model.BookState;

class BookListItemClickListener implements View.OnClickListener {

    final BookListManagerFragment.BookStateAdapter holder;

    final int position;

    final BookState state;

    BookListItemClickListener(BookListManagerFragment.BookStateAdapter holder, int position, BookState state) {
        this.holder = holder;
        this.position = position;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        // With no listener set on the adapter, the click is dropped.
        if (holder.clickListener != null) {
            holder.clickListener.onBookStateClick(v, position, holder.listType, state);
        }
    }

}
