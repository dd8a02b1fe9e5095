/*
 * Forwards tag clicks from the page-note list adapter to the bubble view's tag listener, read at
 * click time. When the bubble has no listener set, the click is dropped.
 */
package com.netease.snailread.view.book;

import com.netease.snailread.adapter.PageNoteListAdapter;
import com.netease.snailread.book.model.BookTag;

class BubbleTagListener implements PageNoteListAdapter.OnActionListener {
    final NoteListBubbleView bubble;

    BubbleTagListener(NoteListBubbleView bubble) {
        this.bubble = bubble;
    }

    @Override
    public void onTagClick(BookTag tag) {
        if (bubble.onTagClickListener != null) {
            bubble.onTagClickListener.onTagClick(tag);
        }
    }
}
