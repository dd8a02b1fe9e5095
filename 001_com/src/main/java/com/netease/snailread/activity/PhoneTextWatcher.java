package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Shows the clear button of the phone field only while it holds text. */
class PhoneTextWatcher implements TextWatcher {
    final MobileLoginStepOneActivity activity;

    PhoneTextWatcher(MobileLoginStepOneActivity activity) {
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
        activity.clearAllButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
