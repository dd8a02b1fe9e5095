package com.netease.snailread.view.book;

import android.support.v7.widget.GridLayoutManager;

/** Header rows of the notes grid take the whole row; note cells one column. */
class SpanSizeHandler extends GridLayoutManager.SpanSizeLookup {
    final NoteGridLayout layout;

    SpanSizeHandler(NoteGridLayout layout) {
        this.layout = layout;
    }

    @Override
    public int getSpanSize(int position) {
        if (layout.adapter != null && layout.adapter.isSectionHeader(position)
                && layout.layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layout.layoutManager).getSpanCount();
        }
        return 1;
    }
}
