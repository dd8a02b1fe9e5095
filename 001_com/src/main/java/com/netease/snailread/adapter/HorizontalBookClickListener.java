/*
 * Passes a click on a horizontal book item to the adapter's itemClickListener, if set. It sends
 * the clicked view plus the position and BookState captured when the listener was created.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.book.model.BookState;

class HorizontalBookClickListener implements View.OnClickListener {

    final HorizontalBookListAdapter adapter;

    final int position;

    final BookState state;

    HorizontalBookClickListener(HorizontalBookListAdapter targetAdapter, int index, BookState targetState){
        adapter = targetAdapter;
        position = index;
        state = targetState;

    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(v, position, state);
        }
    }
}
