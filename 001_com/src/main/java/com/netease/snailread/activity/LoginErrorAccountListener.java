/*
 * Closes LoginErrorDialogActivity with RESULT_OK and a re-login toast when the token login it
 * started, identified by loginRequestId, succeeds; results for other request ids are ignored.
 */
package com.netease.snailread.activity;

import android.app.Activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

class LoginErrorAccountListener extends ResponseCallback {

    final LoginErrorDialogActivity activity;

    LoginErrorAccountListener(LoginErrorDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        if (activity.loginRequestId == requestId) {
            ToastUtils.show(activity.getString(R.string.tip_re_login_success));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
