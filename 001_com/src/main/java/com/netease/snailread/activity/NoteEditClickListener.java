/*
 * Calls NoteEditActivity.exitActivity for a click on any view it is attached to, without checking
 * the view's id.
 */
package com.netease.snailread.activity;

import android.view.View;

class NoteEditClickListener implements View.OnClickListener {

    final NoteEditActivity activity;

    NoteEditClickListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitActivity();
    }

}
