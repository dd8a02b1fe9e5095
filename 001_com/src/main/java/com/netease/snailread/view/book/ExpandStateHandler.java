package com.netease.snailread.view.book;

import com.netease.snailread.view.AutoWrapLayout;

/**
 * The floating header's labels were folded or unfolded. The header changes height, so the grid is
 * laid out again. (The group's own expand state follows its bound layout, see TagGroup.)
 */
class ExpandStateHandler implements AutoWrapLayout.OnExtendStateChangedListener {
    final NoteGridLayout layout;

    ExpandStateHandler(NoteGridLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onExpandStateChanged(boolean expand) {
        layout.requestLayout();
        layout.updateHeaderOnScroll();
    }
}
