package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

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
                case 101:
                    activity.requestTickets();
                    break;
                case 401:
                    ToastUtils.show(activity.getApplicationContext(), R.string.tip_request_err);
                    break;
                case 407:
                    NEConfig.clearLoginData();
                    ToastUtils.show(activity.getApplicationContext(), R.string.tip_token_invalid);
                    break;
                case 413:
                    ToastUtils.show(activity.getApplicationContext(), "error: " + msg.obj.toString());
                    break;
                case 501:
                    if (msg.arg2 == activity.initRequestId) {
                        ToastUtils.show(activity.getApplicationContext(), R.string.tip_network_err);
                    }
                    break;
                case 502:
                    if (msg.arg2 == activity.initRequestId) {
                        ToastUtils.show(activity.getApplicationContext(), R.string.tip_request_err);
                    }
                    break;
            }
        }
        return true;
    }
}
