package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

/**
 * Answer to the phone account check of step one: the number goes into the history and step two
 * opens, in password mode when the account already has a password.
 */
class LoginResponseCallback extends ResponseCallback {
    final MobileLoginStepOneActivity activity;

    LoginResponseCallback(MobileLoginStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetPhoneStatusSuccess(int tag, boolean isVail) {
        if (tag != activity.requestId) {
            return;
        }
        activity.setLoading(false);
        activity.saveHistory();
        String phone = activity.phoneInput.getText().toString();
        if (activity.isBind) {
            MobileLoginStepTwoActivity.launchForBind(activity, phone, isVail);
        } else {
            MobileLoginStepTwoActivity.launch(activity, phone, isVail);
        }
    }

    @Override
    public void onGetPhoneStatusError(int tag, int statusCode, String msg) {
        if (tag != activity.requestId) {
            return;
        }
        activity.setLoading(false);
        ToastUtils.show(statusCode == 10002 || statusCode == 10003
                ? R.string.tip_network_err : R.string.tip_request_err);
    }
}
