/*
 * Receives account, messaging, push-binding and broadcast results for HomeMainActivity and acts on
 * them by reading and writing the activity's shared fields. A successful token login refreshes
 * state, replaces any pending alert-message request with a new one, starts the background task and
 * clears otherDeviceLoginHandled. The branches that show a login error set that flag first, so
 * such an error is shown once until the flag is cleared again. Push binding goes ahead only for
 * the response whose id matches bindSignRequestId, and broadcast payloads trigger init, sync or
 * alert requests depending on their type.
 */
package com.netease.snailread.activity;

import com.netease.logging.Logger;
import com.netease.snailread.SrApp;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AuthToken;
import com.netease.snailread.entity.NimAccount;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.base.ActionRecentContact;
import com.netease.snailread.entity.base.NoticeRecentContact;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.misc.CrashReporter;
import com.netease.snailread.misc.LogoutManager;

class HomeAccountListener extends ResponseCallback {

    final HomeMainActivity activity;

    HomeAccountListener(HomeMainActivity activity) {
        this.activity = activity;
    }

    // account response
    @Override
    public void onGetNimAccountSuccess(int requestId, NimAccount account) {
        activity.loginNim(account);
    }

    @Override
    public void onGetNimAccountError(int requestId, int errorCode, String errorDesc) {
        // With no messaging account yet, posts the activity's msgRefresh message with a 1000 ms
        // delay instead of retrying at once.
        activity.handler.sendEmptyMessageDelayed(activity.msgRefresh, 1000);
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        activity.refreshIfLoggedIn();
        // Cancels an alert-message request still in flight before issuing a new one, so
        // alertRequestId refers to the request made here; -1 means none is pending.
        if (activity.alertRequestId != -1) {
            DataRepository.getInstance().cancelTask(activity.alertRequestId);
            activity.alertRequestId = -1;
        }

        activity.alertRequestId = DataRepository.getInstance().requestAlertMessage();
        activity.startBackgroundTask();
        // Re-arms the one-time handling of other-device login errors for the new session.
        activity.otherDeviceLoginHandled = false;
        CrashReporter.setCurrentUser();

        activity.logAccountSwitch();
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        activity.refreshIfLoggedIn();
    }


    @Override
    public void onAccountLogoutSuccess(int requestId) {
        // On logout the pending alert request is cancelled and the id reset to -1, the same
        // cleanup done before a new login request.
        if (activity.alertRequestId != -1) {
            DataRepository.getInstance().cancelTask(activity.alertRequestId);
            activity.alertRequestId = -1;
        }
    }

    @Override
    public void onAccountLogoutError(int requestId, int errorCode, String errorDesc) {

    }

    @Override
    public void onAccountLoginTokenError(int requestId, int errorCode, String errorDesc) {
        // Acts only on code 451, only while a user is logged in and only if no such error was
        // handled yet; the flag is set before showLoginError(1, ...) so later callbacks do not
        // show it again.
        if (errorCode == 451 && !activity.otherDeviceLoginHandled && UserSession.getInstance().isLoggedIn()) {
            activity.otherDeviceLoginHandled = true;
            activity.showLoginError(1, errorDesc);
        }
    }

    @Override
    public void onLoginTokenError(int requestId, int errorCode, String message) {
    }

    @Override
    public void onLoginOtherDeviceError(int requestId, int errorCode, String msg) {
        // Code 452: for a free account the flag is set and the error shown with first argument 0;
        // otherwise no dialog appears and a new login token is requested through LogoutManager,
        // leaving the flag unset so a later 452 is handled again.
        if (errorCode == 452 && !activity.otherDeviceLoginHandled) {
            if (UserSession.getInstance().isFreeAccount()) {
                activity.otherDeviceLoginHandled = true;
                Logger.d("Account", "另一台设备登录");
                activity.showLoginError(0, msg);
            } else {
                LogoutManager.requestLoginToken();
                Logger.d("Account", "匿名帐号下另一台设备登录");
            }
        }
    }

    @Override
    public void onUserRequestForbidden(int requestId, int errorCode, String message) {
        activity.showToast(message);
    }

    @Override
    public void onGetPushAccountBindSignSuccess(int requestId, AuthToken token) {
        // Ignores responses for any request other than the one stored in bindSignRequestId, then
        // clears the id to -1 so a repeated response is dropped.
        if (activity.bindSignRequestId == requestId) {
            activity.bindSignRequestId = -1;
            // Binds push only if a user is logged in, the token is present, its account equals the
            // current user's id and notifications are enabled; otherwise the sign is discarded.
            if (UserSession.getInstance().isLoggedIn() && token != null
                    && token.getAccount() == UserSession.getInstance().getUserInfo().getUserId()
                    && PushConfig.isNotifyEnabled()) {
                PushHelper.getInstance().bindWithSign(token, new PushBindCallback(this));
            }
        }
    }

    @Override
    public void onGetPushAccountBindSignError(int requestId, int errorCode, String errorDesc) {
        if (activity.bindSignRequestId == requestId) {
            activity.bindSignRequestId = -1;
        }
    }

    @Override
    public void onGetRecentMessageSuccess(int requestId, NoticeRecentContact recentNoticeMessage, ActionRecentContact firstRecent, ActionRecentContact secondRecent, ActionRecentContact thirdRecent) {
        // Posts message type 250 through DataRepository, the same type
        // MessageManagerBroadcastListener handles by refreshing badges.
        DataRepository.getInstance().postMessage(250, null);
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        // Type 101, when the network is connected, refreshes login if nobody is logged in and
        // requests init; types 201 to 203 carry a timestamp for a sync request; type 251 requests
        // alert messages; any other type is ignored.
        switch (payload.getType()) {
            case 101:
                if (DeviceNetworkUtil.isConnected(activity.getApplicationContext())) {
                    if (!SrApp.getInstance().isLoggedIn()) {
                        activity.refreshIfLoggedIn();
                    }
                    DataRepository.getInstance().requestInit();
                }
                break;
            case 201:
            case 202:
            case 203:
                if (payload != null && payload.getValue() != null) {
                    // The value is unboxed as a Long; a timestamp of 0 is skipped, so no sync is
                    // requested for it.
                    long timestamp = (Long) payload.getValue();
                    if (timestamp != 0) {
                        DataRepository.getInstance().requestSync(timestamp);
                    }
                }
                break;
            case 251:
                DataRepository.getInstance().requestAlertMessage();
                break;
        }
    }
}
