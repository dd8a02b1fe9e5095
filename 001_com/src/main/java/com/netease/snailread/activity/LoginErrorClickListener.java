/*
 * Maps the error dialog's three buttons to actions: the positive button calls doLogin, while the
 * negative and operate buttons both log the account out and then call relogin, in that order.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;

class LoginErrorClickListener implements View.OnClickListener {

    final LoginErrorDialogActivity activity;

    LoginErrorClickListener(LoginErrorDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_negative:
                activity.logoutAccount();
                activity.relogin();
                break;
            case R.id.button_positive:
                activity.doLogin();
                break;
            case R.id.button_operate:
                activity.logoutAccount();
                activity.relogin();
                break;
        }
    }
}
