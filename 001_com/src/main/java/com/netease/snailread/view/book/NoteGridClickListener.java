/*
 * Turns a tap on a note grid cell into a call to the grid layout's item listener. It passes the
 * cell view, its position, the note group and the note at that position, and the constant 1.
 */
package com.netease.snailread.view.book;

import android.view.View;

class NoteGridClickListener implements View.OnClickListener
{
    final NoteGridLayout.NoteAdapter adapter;
    final NoteGridLayout.NoteAdapter.NoteViewHolder holder;

    NoteGridClickListener(NoteGridLayout.NoteAdapter adapter, NoteGridLayout.NoteAdapter.NoteViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        // The position is read when the click happens, not captured at bind time, so it stays
        // right after items move.
        int position = holder.getLayoutPosition();
        // itemClickListener is called without a null check, so it must be set on the layout before
        // any cell is clicked.
        adapter.noteGridLayout.itemClickListener.onItemClick(holder.itemView, position, adapter.getNoteGroupAt(position), adapter.getNoteAt(position), 1);
    }
}
