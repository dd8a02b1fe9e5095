/*
 * Toggles the row's check box when an add-to-shelf book row is tapped; a disabled box is left
 * unchanged.
 */
package com.netease.snailread.adapter;

import android.view.View;

class ToggleCheckClickListener implements View.OnClickListener {

    final AddBooksOnShelfAdapter.BookViewHolder holder;

    ToggleCheckClickListener(AddBooksOnShelfAdapter.BookViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.checkBox.isEnabled()) {
            holder.checkBox.toggle();
        }
    }
}
