/*
 * Handler callback for the URS login SDK's messages on the login screen. Each message first
 * re-enables the login button and is then dropped if the activity is destroyed. Errors end the
 * in-progress state with a toast. A URS success either returns straight to LoginActivity when
 * binding, or asks LogoutManager for a login token, whose request id replaces loginRequestId and
 * is then matched by LoginTokenCallback.
 */
package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.log.Logger;
import com.netease.loginapi.INELoginAPI;
import com.netease.snailread.R;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.misc.LogoutManager;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;

class LoginMessageHandler2 implements Handler.Callback {
    final URSLoginActivity activity;

    LoginMessageHandler2(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs before the destroyed check, so the button is re-enabled even for messages that are
        // then ignored.
        activity.loginButton.setEnabled(true);
        if (activity.destroyed) {
            return true;
        }
        switch (msg.what) {
            case INELoginAPI.MSG_URS_LOGIN_ERROR: {
                activity.setLoginInProgress(false);

                Logger.error("Login:email", "URS:errorCode=" + msg.what + ",errorDes=" + msg.arg1);

                // The toast depends on the connection at this moment, not on the error itself:
                // offline gives the network tip, online gives the wrong-login tip.
                if (!DeviceNetworkUtil.isConnected(activity.getApplicationContext())) {
                    ToastUtils.show(activity, R.string.tip_network_err);
                    break;
                } else {
                    ToastUtils.show(activity, activity.getResources().getString(R.string.tip_login_wrong));
                    break;
                }
            }
            case INELoginAPI.MSG_NETWORK_ERROR: {
                // arg2 is compared with loginRequestId, so messages from an earlier request leave
                // the current attempt untouched.
                if (msg.arg2 == activity.loginRequestId) {
                    ToastUtils.show(activity, R.string.tip_network_err);
                    activity.setLoginInProgress(false);
                }
                break;
            }
            case INELoginAPI.MSG_PROCESS_ERROR: {
                if (msg.arg2 == activity.loginRequestId) {
                    activity.setLoginInProgress(false);
                    ToastUtils.show(activity, R.string.tip_request_err);
                }
                break;
            }
            case INELoginAPI.MSG_URS_LOGIN_SUCCESS: {
                if (URSLoginActivity.isBind) {
                    LoginActivity.launchWithResult(activity, true);
                } else {
                    AppPreferences.saveNeConfigAccount(0);
                    activity.loginRequestId = LogoutManager.requestLoginToken();
                }
                break;
            }
        }
        // Every message, unknown what values included, is reported as handled.
        return true;
    }
}
