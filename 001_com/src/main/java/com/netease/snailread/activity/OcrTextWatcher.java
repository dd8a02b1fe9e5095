package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** The next step (choosing the chapter) is open only while the recognized text is not empty. */
class OcrTextWatcher implements TextWatcher {
    final OCRActivity activity;

    OcrTextWatcher(OCRActivity activity) {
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
        activity.nextStepView.setEnabled(s.toString().trim().length() != 0);
    }
}
