/*
 * Forwards a long press on a book list row to the category adapter's onItemLongClick with the
 * tagged BLWrapper, which may be null.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.BLWrapper;

class BookListInCategoryLongClickListener implements View.OnLongClickListener {

    final BookListInCategoryAdapter.ItemViewHolder holder;
    BookListInCategoryLongClickListener(BookListInCategoryAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        BLWrapper wrapper = (BLWrapper)holder.itemView.getTag();
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onItemLongClick(wrapper);
        }
        // Always returns true, so the long press is consumed even with no listener.
        return true;
    }
}
