package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** a changed title makes the review worth saving as a draft */
class BookReviewTitleWatcher implements TextWatcher {
    final BookReviewEditActivity activity;

    BookReviewTitleWatcher(BookReviewEditActivity activity) {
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
        activity.hasDraft = true;
    }
}
