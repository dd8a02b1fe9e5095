package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** every change of the answer text marks the answer as changed and updates the word count */
class AnswerEditTextWatcher implements TextWatcher {

    final AnswerEditActivity activity;

    AnswerEditTextWatcher(AnswerEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.isDirty = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateWordCount();
    }
}
