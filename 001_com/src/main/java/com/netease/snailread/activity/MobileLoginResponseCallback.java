package com.netease.snailread.activity;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

/**
 * The app's own sign-in after URS accepted the phone: success hands back to LoginActivity, an
 * unknown account (-101) is registered with the app first.
 */
class MobileLoginResponseCallback extends ResponseCallback {
    final MobileLoginStepTwoActivity activity;

    MobileLoginResponseCallback(MobileLoginStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        if (activity.pendingRequestId == requestId) {
            activity.setLoadingState(false);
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
            activity.setLoadingState(true);
            return;
        }
        activity.setLoadingState(false);
        if (errorCode == 10002 || errorCode == 10003) {
            ToastUtils.show(R.string.tip_network_err);
        } else {
            Logger.error("Login:login:mobile", "errorCode=" + errorCode + ",des=" + errorDesc);
            ToastUtils.show(R.string.tip_login_fail);
        }
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        if (activity.pendingRequestId == requestId) {
            activity.setLoadingState(false);
            LoginActivity.launchWithResult(activity, true);
        }
    }

    @Override
    public void onAccountRegisterTokenError(int requestId, int errorCode, String errorDesc) {
        if (activity.pendingRequestId != requestId) {
            return;
        }
        activity.setLoadingState(false);
        Logger.error("Login:register:mobile", "errorCode=" + errorCode + ",des=" + errorDesc);
        ToastUtils.show(R.string.tip_login_fail);
    }
}
