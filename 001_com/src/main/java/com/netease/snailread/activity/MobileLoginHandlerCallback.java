package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.loginapi.INELoginAPI;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

/**
 * Handles the URS messages of the mobile login screen: init done sends the SMS code, a sent code
 * starts the countdown, a verified code signs in as onSuccess does, and an error of the latest call
 * shows its tip and lets the user send again.
 */
class MobileLoginHandlerCallback implements Handler.Callback {
    final MobileLoginStepTwoActivity activity;

    MobileLoginHandlerCallback(MobileLoginStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case INELoginAPI.MSG_INIT_MOB_APP_SUCCESS:
                activity.sendSmsCode();
                break;
            case INELoginAPI.MSG_AQUIRE_SMS_CODE_SUCCESS:
                activity.startCountDown();
                break;
            case INELoginAPI.MSG_VERTIFY_SMS_CODE_SUCCESS:
                activity.onSuccess(null, msg.obj, null);
                break;
            case INELoginAPI.MSG_SERVER_ERROR:
                if (msg.arg2 == activity.ursRequestId) {
                    MobileLoginStepTwoActivity.showErrorTip(activity, msg.arg1);
                    activity.sendCodeView.setEnabled(true);
                    activity.setLoadingState(false);
                }
                break;
            case INELoginAPI.MSG_NETWORK_ERROR:
                if (msg.arg2 == activity.ursRequestId) {
                    ToastUtils.show(R.string.tip_network_err);
                    activity.sendCodeView.setEnabled(true);
                    activity.setLoadingState(false);
                }
                break;
            case INELoginAPI.MSG_PROCESS_ERROR:
                if (msg.arg2 == activity.ursRequestId) {
                    ToastUtils.show(R.string.tip_request_err);
                    activity.sendCodeView.setEnabled(true);
                    activity.setLoadingState(false);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
