package com.netease.snailread.view.book;

import android.view.View;

/** Click on the grid's top placeholder row: goes to the header click listener. */
class ItemClickHandler implements View.OnClickListener {
    final NoteGridLayout.NoteAdapter adapter;
    final NoteGridLayout.NoteAdapter.NoteViewHolder holder;

    ItemClickHandler(NoteGridLayout.NoteAdapter adapter, NoteGridLayout.NoteAdapter.NoteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.noteGridLayout.headerClickListener != null) {
            adapter.noteGridLayout.headerClickListener.onHeaderClick(holder.itemView);
        }
    }
}
