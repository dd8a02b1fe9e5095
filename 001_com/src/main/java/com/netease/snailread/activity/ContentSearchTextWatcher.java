package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** the delete button shows only while there is text to delete */
class ContentSearchTextWatcher implements TextWatcher {

    final ContentSearchActivity activity;

    ContentSearchTextWatcher(ContentSearchActivity activity) {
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
        activity.deleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
