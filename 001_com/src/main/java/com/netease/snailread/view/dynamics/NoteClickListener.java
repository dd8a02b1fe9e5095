package com.netease.snailread.view.dynamics;

import android.view.View;

class NoteClickListener implements View.OnClickListener {

    final DynamicNoteView noteView;

    NoteClickListener(DynamicNoteView noteView) {
        this.noteView = noteView;
    }

    @Override
    public void onClick(View view) {
        if (noteView.actionListener != null) {
            noteView.actionListener.onItemClick(noteView.wrapper, 0);
        }
    }
}
