/*
 * Handles INELoginAPI result messages for LoginActivity while it is not destroyed: a successful
 * mob-app init moves on to requestTickets, and errors become toasts. Messages that arrive after
 * destruction are dropped but still reported as handled.
 */
package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.NEConfig;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class LoginMessageHandler implements Handler.Callback {

    final LoginActivity activity;

    LoginMessageHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!activity.destroyed) {
            switch (msg.what) {
                case INELoginAPI.MSG_INIT_MOB_APP_SUCCESS:
                    activity.requestTickets();
                    break;
                case INELoginAPI.MSG_REQUEST_ERROR:
                    ToastUtils.show(activity.getApplicationContext(), R.string.tip_request_err);
                    break;
                case INELoginAPI.MSG_TOKEN_INVALID:
                    // For an invalid token, the stored login data is cleared through NEConfig
                    // before the user is told.
                    NEConfig.clearLoginData();
                    ToastUtils.show(activity.getApplicationContext(), R.string.tip_token_invalid);
                    break;
                case INELoginAPI.MSG_SERVER_ERROR:
                    // Shows the server's error object as text, so msg.obj must be non-null for
                    // this message.
                    ToastUtils.show(activity.getApplicationContext(), "error: " + msg.obj.toString());
                    break;
                case INELoginAPI.MSG_NETWORK_ERROR:
                    // Network and process errors are shown only when msg.arg2 equals the current
                    // initRequestId, so errors from earlier requests stay silent.
                    if (msg.arg2 == activity.initRequestId) {
                        ToastUtils.show(activity.getApplicationContext(), R.string.tip_network_err);
                    }
                    break;
                case INELoginAPI.MSG_PROCESS_ERROR:
                    if (msg.arg2 == activity.initRequestId) {
                        ToastUtils.show(activity.getApplicationContext(), R.string.tip_request_err);
                    }
                    break;
            }
        }
        // Returns true for every message, so the Handler's own handleMessage never runs for them.
        return true;
    }
}
