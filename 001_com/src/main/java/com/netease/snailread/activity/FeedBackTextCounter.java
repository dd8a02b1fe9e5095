/*
 * Refreshes the feedback content length label on every text change. It formats the current length
 * together with the maxLength given at construction.
 */
package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

class FeedBackTextCounter implements TextWatcher {

    final FeedBackActivity activity;
    final int maxLength;

    FeedBackTextCounter(FeedBackActivity activity, int maxLength) {
        this.activity = activity;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length is read from activity.contentInput, not from s. The label update is skipped
        // while textLength is null.
        int currentLength = activity.contentInput.getText().length();
        if (activity.textLength != null) {
            activity.textLength.setText(String.format("", currentLength, maxLength));
            activity.textLength.invalidate();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
