package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.loginapi.INELoginAPI;
import com.netease.snailread.R;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.ToastUtils;

/**
 * Handles the URS messages of the mobile register screen: init done sends the SMS code, a sent code
 * starts the countdown, a verified code stores the mobile account and asks for the app's token.
 */
class MobileRegisterHandlerCallback implements Handler.Callback {
    final MobileRegisterStepTwoActivity activity;

    MobileRegisterHandlerCallback(MobileRegisterStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (activity.destroyed) {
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
                AppPreferences.saveNeConfigAccount(LoginType.MOBILE.value());
                activity.refreshRequestId();
                break;
            case INELoginAPI.MSG_SERVER_ERROR:
            case INELoginAPI.MSG_NETWORK_ERROR:
            case INELoginAPI.MSG_PROCESS_ERROR:
                if (msg.arg2 == activity.ursRequestId) {
                    ToastUtils.show(msg.what == INELoginAPI.MSG_NETWORK_ERROR
                            ? R.string.tip_network_err : R.string.tip_request_err);
                    activity.smsMode = true;
                    activity.registerButton.setClickable(true);
                    activity.sendCodeView.setEnabled(true);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
