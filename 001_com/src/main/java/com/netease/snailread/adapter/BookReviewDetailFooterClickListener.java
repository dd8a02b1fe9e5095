/*
 * Asks the review detail adapter's listener to run its update action when the update row is
 * clicked; no item data is read, and a null listener ignores the click.
 */
package com.netease.snailread.adapter;

import android.view.View;

class BookReviewDetailFooterClickListener implements View.OnClickListener {

    final BookReviewDetailAdapter.UpdateViewHolder holder;

    BookReviewDetailFooterClickListener(BookReviewDetailAdapter.UpdateViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onUpdateClick();
        }
    }
}
