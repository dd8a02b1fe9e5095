/*
 * Reacts to account replies for SettingUserActivity. Third-party nickname lookups fill the
 * nickname field. The register-token reply either completes sign-up or re-enables registration and
 * shows a network error toast.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.guide.GuideManager;
import com.netease.snailread.util.ToastUtils;

class SettingUserCallback extends ResponseCallback {
    SettingUserCallback(SettingUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetSinaNickNameSuccess(int taskId, String value) {
        // Nickname replies are not checked against requestId, so any such reply overwrites the
        // field.
        activity.nicknameInput.setText(value);
    }

    @Override
    public void onGetWechatNickNameSuccess(int taskId, String value) {
        activity.nicknameInput.setText(value);
    }

    @Override
    public void onAccountRegisterTokenSuccess(int taskId) {
        if (activity.requestId == taskId) {
            activity.requestId = -1;
            
            // On success the steps run in order: record the login, re-enable registration, set the
            // guide user id to the session token, then launch LoginActivity for a result.
            StatisUtil.loginUser();
            activity.setRegisterEnabled(true);
            GuideManager.getInstance().setUserId(UserSession.getInstance().getToken());
            LoginActivity.launchWithResult(activity, true);
        }
    }

    @Override
    public void onAccountRegisterTokenError(int taskId, int errorCode, String errorMessage) {
        if (activity.requestId == taskId) {
            activity.requestId = -1;
            
            activity.setRegisterEnabled(true);
            ToastUtils.showToast(R.string.tip_network_err);
        }
    }

    final SettingUserActivity activity;
}
