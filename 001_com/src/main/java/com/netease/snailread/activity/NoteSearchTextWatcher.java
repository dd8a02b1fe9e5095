package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Shows the clear button while the search field holds text; an emptied field goes back to the labels. */
class NoteSearchTextWatcher implements TextWatcher {
    final NoteSearchActivity activity;

    NoteSearchTextWatcher(NoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = s.length() == 0;
        activity.mIvtextDelete.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            activity.mSearchContent = null;
            activity.mGlSearchResult.clearNotes();
            activity.setEmptyViewVisible(false);
            activity.showInitialState();
        }
    }
}
