package com.netease.snailread.activity;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

/**
 * The app's own sign-in after URS verified the new phone: success hands back to LoginActivity, an
 * unknown account (-101) is registered with the app first.
 */
class MobileRegisterResponseCallback extends ResponseCallback {
    final MobileRegisterStepTwoActivity activity;

    MobileRegisterResponseCallback(MobileRegisterStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        if (activity.pendingRequestId == requestId) {
            activity.registerButton.setClickable(true);
            LoginActivity.launchWithResult(activity, true);
        }
    }

    @Override
    public void onAccountLoginTokenError(int requestId, int errorCode, String errorDesc) {
        if (activity.pendingRequestId != requestId) {
            return;
        }
        if (errorCode == -101) {
            activity.requestTokenForAccount();
            return;
        }
        activity.registerButton.setClickable(true);
        if (errorCode == 10002 || errorCode == 10003) {
            ToastUtils.show(R.string.tip_network_err);
        } else {
            Logger.error("Login:register:mobile2", "errorCode=" + errorCode + ",des=" + errorDesc);
            ToastUtils.show(R.string.tip_login_fail);
        }
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        if (activity.pendingRequestId == requestId) {
            activity.registerButton.setClickable(true);
            LoginActivity.launchWithResult(activity, true);
        }
    }

    @Override
    public void onAccountRegisterTokenError(int requestId, int errorCode, String errorDesc) {
        if (activity.pendingRequestId != requestId) {
            return;
        }
        activity.registerButton.setClickable(true);
        Logger.error("Login:register:mobile", "errorCode=" + errorCode + ",des=" + errorDesc);
        ToastUtils.show(R.string.tip_login_fail);
    }
}
