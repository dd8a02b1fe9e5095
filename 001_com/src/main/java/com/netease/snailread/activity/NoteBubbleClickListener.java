/*
 * When a note bubble is tapped, clears the reader's text selection and then dismisses its popups,
 * reaching the activity through the owning note helper callback.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.view.book.NoteBubbleView;

class NoteBubbleClickListener implements NoteBubbleView.OnBubbleClickListener {

    final ReadBookNewActivity.NoteHelperCallback owner;

    NoteBubbleClickListener(ReadBookNewActivity.NoteHelperCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onBubbleClick(View view) {
        owner.activity.bookView.clearSelection();
        owner.activity.dismissPopups();
    }
}
