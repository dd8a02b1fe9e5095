/*
 * When the finger lifts over the account area, flags an account error unless the text passes
 * PhoneUtils.isPhoneNumber, and tells the activity whether the field is empty.
 */
package com.netease.snailread.activity;

import android.view.MotionEvent;
import android.view.View;

import com.netease.snailread.util.PhoneUtils;

class AccountTouchListener implements View.OnTouchListener {
    final URSLoginActivity activity;

    AccountTouchListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            String account = activity.accountInput.getText().toString();
            if (!PhoneUtils.isPhoneNumber(account)) {
                activity.showAccountError(account == null || account.equals(""));
            }
        }
        // Returning false lets the view handle the touch as usual.
        return false;
    }
}
