package com.netease.snailread.view.book;

import android.view.View;

/** Click on a note label: goes to the grid's label click listener with the label's name. */
class LabelClickHandler implements View.OnClickListener {
    final NoteGridLayout layout;
    final String label;

    LabelClickHandler(NoteGridLayout layout, String label) {
        this.layout = layout;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        if (layout.labelClickListener != null) {
            layout.labelClickListener.onLabelClick(v, label);
        }
    }
}
