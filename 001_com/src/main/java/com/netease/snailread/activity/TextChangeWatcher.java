package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** An edit of the verified name or description marks the information as changed, so leaving asks to save. */
class TextChangeWatcher implements TextWatcher {
    final UserBasicInformationActivity activity;

    TextChangeWatcher(UserBasicInformationActivity activity) {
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
        activity.hasChanged = true;
    }
}
