/*
 * Keeps a shelf row's SelectBookState in step with its check box. Each check change is written to
 * the state tagged on the row view and then reported to the adapter listener; rows with no tag are
 * ignored.
 */
package com.netease.snailread.adapter;

import android.widget.CompoundButton;

import com.netease.snailread.viewmodel.SelectBookState;

class BookShelfCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final BookShelfAdapter.BookViewHolder holder;

    BookShelfCheckedChangeListener(BookShelfAdapter.BookViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SelectBookState entry = (SelectBookState)holder.itemView.getTag();
        if(entry != null) {
            entry.setChecked(isChecked);
            if(holder.adapter.listener != null) {
                holder.adapter.listener.onBookCheckChanged(entry, isChecked);
            }
        }
    }
}
