/*
 * Receives the login-token and register-token results for the login screen. Every callback first
 * compares the response id with activity.loginRequestId, so only the latest request, set by
 * LoginMessageHandler2, has any effect. A success records the login. An error clears the
 * in-progress state with a toast, except code -101, which saves the account and hands over to
 * queryAccountState.
 */
package com.netease.snailread.activity;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.guide.GuideManager;
import com.netease.snailread.util.ToastUtils;

class LoginTokenCallback extends ResponseCallback {
    final URSLoginActivity activity;

    LoginTokenCallback(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountLoginTokenSuccess(int responseId) {
        if (activity.loginRequestId == responseId) {
            StatisUtil.loginUser();

            // The account history is saved only after the token is granted, and before
            // LoginActivity is launched.
            activity.saveAccountHistory();

            LoginActivity.launchWithResult(activity, true);
        }
    }

    @Override
    public void onAccountLoginTokenError(int responseId, int errorCode, String errorMsg) {
        if (activity.loginRequestId == responseId) {
            // For -101 the in-progress state stays on: the account is saved and the activity
            // queries the account state instead of showing an error.
            if (errorCode == -101) {
                activity.saveAccountHistory();
                activity.queryAccountState();
            } else if (errorCode == 10002 || errorCode == 10003) {
                ToastUtils.show(R.string.tip_network_err);
                activity.setLoginInProgress(false);
            } else {
                Logger.error("Login:email", "errorCode=" + errorCode + ",errorDes=" + errorMsg);
                ToastUtils.show(activity, activity.getResources().getText(R.string.tip_login_fail).toString());
                activity.setLoginInProgress(false);
            }
        }
    }

    @Override
    public void onAccountRegisterTokenSuccess(int responseId) {
        if (activity.loginRequestId == responseId) {
            StatisUtil.loginUser();
            // The guide is keyed by the session token, so UserSession must already hold that token
            // when this callback runs.
            GuideManager.getInstance().setUserId(UserSession.getInstance().getToken());
            LoginActivity.launchWithResult(activity, true);
            // Unlike a login success, a register success also finishes this activity after
            // launching LoginActivity.
            activity.finish();
        }
    }

    @Override
    public void onAccountRegisterTokenError(int responseId, int errorCode, String errorMsg) {
        if (activity.loginRequestId == responseId) {
            if (errorCode == 10002 || errorCode == 10003) {
                ToastUtils.show(R.string.tip_network_err);
                activity.setLoginInProgress(false);
            } else {
                Logger.error("Login:email", "errorCode=" + errorCode + ",errorDes=" + errorMsg);
                ToastUtils.show(activity, activity.getResources().getText(R.string.tip_login_fail).toString());
                activity.setLoginInProgress(false);
            }
        }
    }
}
