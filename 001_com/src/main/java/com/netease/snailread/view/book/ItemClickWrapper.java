package com.netease.snailread.view.book;

import android.view.View;

/** Click on a note cell: goes to the item click listener with the cell's group and note. */
class ItemClickWrapper implements View.OnClickListener {
    final NoteGridLayout.NoteAdapter adapter;
    final NoteGridLayout.NoteAdapter.NoteViewHolder holder;

    ItemClickWrapper(NoteGridLayout.NoteAdapter adapter, NoteGridLayout.NoteAdapter.NoteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getLayoutPosition();
        adapter.noteGridLayout.itemClickListener.onItemClick(holder.itemView, position,
                adapter.getNoteGroupAt(position), adapter.getNoteAt(position), 0);
    }
}
