package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing in the book search field: the delete button follows the text, an emptied field shows the
 * hot words and the history again, other text asks for suggestions. A change the code makes itself
 * (suppressWatcher) is skipped once.
 */
class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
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
        activity.deleteButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        if (activity.suppressWatcher) {
            activity.suppressWatcher = false;
            return;
        }
        activity.textChanged = true;
        if (s.toString().trim().length() == 0) {
            activity.showHotWords();
            activity.showHistory();
        } else {
            activity.showSearchHints();
        }
    }
}
