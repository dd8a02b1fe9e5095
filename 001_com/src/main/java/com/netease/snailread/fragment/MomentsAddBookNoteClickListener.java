/*
 * Handles clicks in the moments composer's book-note area. The delete icon clears the chosen note
 * and the add row opens the note list; both then set loaded to true. Any other view id is ignored.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.R;

class MomentsAddBookNoteClickListener implements View.OnClickListener {
    final MomentsAddBookNoteFragment fragment;

    MomentsAddBookNoteClickListener(MomentsAddBookNoteFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                fragment.clearBookNote();
                fragment.loaded = true;
                break;
            case R.id.ll_add_book_note:
                fragment.openBookNoteList();
                fragment.loaded = true;
                break;
        }
    }
}
