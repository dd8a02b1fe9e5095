package com.netease.snailread.view.span;

import android.content.Context;

import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.view.richeditor.CardSpan;

/**
 * A note in the book-list recommendation editor: the marked words, and the reader's note unless
 * only the mark is shown.
 */
public class NoteSpan extends CardSpan {

    private final BookTag tag;
    private final boolean markOnly;

    public NoteSpan(Context context, BookTag tag, boolean markOnly, int editorWidth) {
        super(context, editorWidth);
        this.tag = tag;
        this.markOnly = markOnly;
    }

    public BookTag getTag() {
        return tag;
    }

    public boolean isMarkOnly() {
        return markOnly;
    }

    @Override
    protected CharSequence getCardText() {
        if (tag == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (tag.markText != null) {
            text.append('\u201c').append(tag.markText).append('\u201d');
        }
        if (!markOnly && tag.remark != null && tag.remark.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(tag.remark);
        }
        return text;
    }
}
