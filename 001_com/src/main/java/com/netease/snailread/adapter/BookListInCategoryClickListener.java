/*
 * Forwards a click on a book list row to the category adapter's listener with the BLWrapper from
 * the item view tag. Unlike sibling listeners, it does not check the tag, so onItemClick can
 * receive null.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.entity.BLWrapper;

class BookListInCategoryClickListener implements View.OnClickListener {

    final BookListInCategoryAdapter.ItemViewHolder holder;
    BookListInCategoryClickListener(BookListInCategoryAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        BLWrapper wrapper = (BLWrapper)holder.itemView.getTag();
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onItemClick(wrapper);
        }
    }
}
