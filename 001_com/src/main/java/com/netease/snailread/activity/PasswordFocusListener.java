/*
 * Records on the activity whether the password field has focus, then asks the activity to refresh
 * the password clear control.
 */
package com.netease.snailread.activity;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {
    final URSLoginActivity activity;

    PasswordFocusListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.passwordFocused = hasFocus;
        activity.updatePasswordClearVisibility();
    }
}
