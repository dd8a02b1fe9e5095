/*
 * Watches the moment text input: on each change it sets the activity's sending flag, calls
 * updateSendEnabled, and warns once the text reaches 3000 characters.
 */
package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class MomentsTextWatcher implements TextWatcher {
    MomentsTextWatcher(SendMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.sending = true;
        // The length comes from contentInput, not from s; every change that leaves 3000 or more
        // characters shows the toast again.
        int length = activity.contentInput.getText().length();
        activity.updateSendEnabled();
        if (length >= 3000) {
            ToastUtils.showToast(R.string.moments_override_max_length);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    final SendMomentsActivity activity;
}
