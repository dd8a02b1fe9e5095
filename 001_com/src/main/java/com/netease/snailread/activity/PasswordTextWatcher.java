package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
    final URSLoginActivity activity;

    PasswordTextWatcher(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.passwordNotEmpty = s.length() != 0;
        activity.updatePasswordClearVisibility();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
