package com.netease.snailread.view.book;

import android.view.View;

/** Click on the floating group header's title or cover: goes to the header click listener. */
class HeaderClickHandler implements View.OnClickListener {
    final NoteGridLayout layout;

    HeaderClickHandler(NoteGridLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.headerClickListener != null) {
            layout.headerClickListener.onHeaderClick(v);
        }
    }
}
