package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.enumeration.LoginType;

class AccountTypeClickListener implements View.OnClickListener {
    final AccountManagerActivity activity;
    final LoginType loginType;

    AccountTypeClickListener(AccountManagerActivity activity, LoginType loginType) {
        this.activity = activity;
        this.loginType = loginType;
    }

    @Override
    public void onClick(View v) {
        activity.currentType = loginType;
        int t = 0;
        switch (loginType) {
            case URS:
                t = 0;
                break;
            case MOBILE:
                t = 1;
                break;
            case WECHAT:
                t = 2;
                break;
            case SINA:
                t = 3;
                break;
        }
        boolean bindRequested = false;
        if (activity.isAccountBound(loginType)) {
            activity.showPopup(LoginType.MOBILE == loginType && activity.mainType == 1);
        } else {
            activity.relogin();
            bindRequested = true;
        }
        EventTracker.trackAccountBinding1_27(t, bindRequested);
    }
}
