package com.netease.snailread.view.richeditor;

import android.content.Context;

import com.netease.snailread.book.model.BookTag;

/**
 * A note quoted in a book review: the marked words of the book and the reader's note below them.
 */
public class NoteSpan extends CardSpan {

    private final BookTag note;

    public NoteSpan(Context context, BookTag note, int editorWidth) {
        super(context, editorWidth);
        this.note = note;
    }

    public BookTag getNote() {
        return note;
    }

    @Override
    protected CharSequence getCardText() {
        if (note == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (note.markText != null) {
            text.append('\u201c').append(note.markText).append('\u201d');
        }
        if (note.remark != null && note.remark.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(note.remark);
        }
        return text;
    }
}
