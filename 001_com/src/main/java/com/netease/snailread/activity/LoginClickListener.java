/*
 * Dispatches taps on LoginActivity's buttons: cancel finishes the activity, and each login button
 * starts its channel only when isReady() returns true.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;

class LoginClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_cancel:
                activity.finish();
                break;
            case R.id.ll_mobile_login:
                // The mobile and email logins start without turning on the loading state.
                if (activity.isReady()) {
                    activity.startMobileLogin();
                }
                break;
            case R.id.btn_email_login:
                if (activity.isReady()) {
                    activity.startUrsLogin();
                }
                break;
            case R.id.btn_sina_login:
                if (activity.isReady()) {
                    // The Sina and WeChat buttons turn on the loading state before starting;
                    // LoginAccountListener turns it off when a matching token result arrives.
                    activity.setLoading(true);
                    activity.startSinaLogin();
                }
                break;
            case R.id.btn_weixin_login:
                if (activity.isReady()) {
                    activity.setLoading(true);
                    activity.startWechatLogin();
                }
                break;
        }
    }
}
