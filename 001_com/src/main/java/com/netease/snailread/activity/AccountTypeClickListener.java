/*
 * Handles a tap on one account-type row of AccountManagerActivity. It records the tapped type on
 * the activity and maps it to a numeric code for analytics. A bound account gets the activity's
 * popup, and an unbound one starts relogin. The tracker then receives the code and whether a bind
 * was started.
 */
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
        // Stored on the activity before either branch, so the popup or relogin path can see which
        // type was tapped.
        activity.currentType = loginType;
        // URS maps to 0, MOBILE to 1, WECHAT to 2 and SINA to 3; any other constant keeps the
        // default 0.
        int accountCode = 0;
        switch (loginType) {
            case URS:
                accountCode = 0;
                break;
            case MOBILE:
                accountCode = 1;
                break;
            case WECHAT:
                accountCode = 2;
                break;
            case SINA:
                accountCode = 3;
                break;
        }
        boolean bindRequested = false;
        if (activity.isAccountBound(loginType)) {
            // The popup flag is true only for MOBILE while activity.mainType is 1; for example,
            // tapping WECHAT passes false.
            activity.showPopup(LoginType.MOBILE == loginType && activity.mainType == 1);
        } else {
            activity.relogin();
            bindRequested = true;
        }
        EventTracker.trackAccountBinding1_27(accountCode, bindRequested);
    }
}
