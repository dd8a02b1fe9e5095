/*
 * Handles token login and registration results for LoginActivity, matching responses against
 * activity.initRequestId. A successful matching login or registration reports success through
 * LoginActivity.launchWithResult with true. On login error -101, the SINA and WECHAT channels
 * start a registration request whose id is stored back in initRequestId so its result is matched
 * here, while other channels open SettingUserActivity.
 */
package com.netease.snailread.activity;

import com.netease.logging.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.util.ToastUtils;

class LoginAccountListener extends ResponseCallback {

    LoginAccountListener(LoginActivity activity) {
        this.activity = activity;
    }

    final LoginActivity activity;

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        if (activity.initRequestId == requestId) {
            // Loading is cleared before the result is reported.
            activity.setLoading(false);
            LoginActivity.launchWithResult(activity, true);
        }
    }

    @Override
    public void onAccountLoginTokenError(int requestId, int errorCode, String errorDesc) {
        if (activity.initRequestId != requestId) {
            return;
        }

        activity.setLoading(false);
        // Codes 10002 and 10003 get the network-error toast; any other code is logged with its
        // description and shown as a login failure.
        if (errorCode == -101) {
            if (LoginActivity.loginChannel == LoginType.SINA.value() || LoginActivity.loginChannel == LoginType.WECHAT.value()) {
                activity.initRequestId = DataRepository.getInstance().requestRegister("", null);
                // Loading is switched back on because the registration request is now pending.
                activity.setLoading(true);
            } else {
                SettingUserActivity.start(activity, "");
            }
        } else if (errorCode == 10002 || errorCode == 10003) {
            ToastUtils.show(R.string.tip_network_err);
        } else {
            Logger.error("Login:login:sanfang", "errorCode=" + errorCode + ",des=" + errorDesc);
            ToastUtils.show(R.string.tip_login_fail);
        }
    }

    @Override
    public void onAccountRegisterTokenError(int requestId, int errorCode, String errorDesc) {
        // Clears loading and shows the failure toast for any registration error, whatever its
        // request id.
        activity.setLoading(false);
        Logger.error("Login:register:danfang", "errorCode=" + errorCode + ",des=" + errorDesc);
        ToastUtils.show(R.string.tip_login_fail);
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        if (activity.initRequestId == requestId) {
            LoginActivity.launchWithResult(activity, true);
        }
    }
}
