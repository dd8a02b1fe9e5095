/*
 * Runs performSearch when the keyboard's search action is pressed in the search field. Returning
 * false leaves the event unconsumed, so the framework's default handling of that action still
 * runs.
 */
package com.netease.snailread.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NoteSearchEditorActionListener implements TextView.OnEditorActionListener {

    final NoteSearchActivity activity;

    NoteSearchEditorActionListener(NoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.performSearch();
        }

        return false;
    }
}
