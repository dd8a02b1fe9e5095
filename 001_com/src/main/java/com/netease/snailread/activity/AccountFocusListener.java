/*
 * Records on the activity whether the account field has focus, then asks the activity to refresh
 * the account clear control; the flag is written before the refresh call.
 */
package com.netease.snailread.activity;

import android.view.View;

class AccountFocusListener implements View.OnFocusChangeListener {
    final URSLoginActivity activity;

    AccountFocusListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.accountFocused = hasFocus;
        activity.updateAccountClearVisibility();
    }
}
