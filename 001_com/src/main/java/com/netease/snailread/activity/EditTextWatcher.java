package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the recommendation as edited once the user changes its text, so leaving asks first.
 */
class EditTextWatcher implements TextWatcher {
    final EditRecommendActivity activity;

    EditTextWatcher(EditRecommendActivity activity) {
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
        activity.edited = true;
    }
}
