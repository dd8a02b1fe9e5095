/*
 * On click, passes the BLWrapper tagged on the clicked view to the adapter listener's
 * onBookListSelected; a null tag or a null listener ends the click.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.BLWrapper;

class BookRelatedListClickListener implements View.OnClickListener {

    final BookRelatedBookListsAdapter.RelatedBookListViewHolder holder;
    final BookRelatedBookListsAdapter adapter;

    BookRelatedListClickListener(BookRelatedBookListsAdapter.RelatedBookListViewHolder holder, BookRelatedBookListsAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Read from v itself, so only views given the wrapper as tag produce a callback.
        BLWrapper entry = (BLWrapper) v.getTag();
        if(entry != null && holder.adapter.listener != null) {
            holder.adapter.listener.onBookListSelected(entry);
        }
    }
}
