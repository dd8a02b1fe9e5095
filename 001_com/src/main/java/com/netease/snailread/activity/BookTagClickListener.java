/*
 * Opens the note editor for a tapped book tag and then closes the reader's popups, unless the
 * activity is busy or the tag is already synced.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.book.model.BookTag;

class BookTagClickListener implements View.OnClickListener {

    final ReadBookNewActivity.NoteHelperCallback owner;
    final BookTag tag;

    BookTagClickListener(ReadBookNewActivity.NoteHelperCallback owner, BookTag tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        if (owner.activity.isBusy()) {
            return;
        }

        // A null tag passes this check and goes to the editor as null.
        if (null != tag && tag.synced) {
            return;
        }

        owner.activity.openNoteEditor(tag);
        owner.activity.dismissPopups();
    }
}
