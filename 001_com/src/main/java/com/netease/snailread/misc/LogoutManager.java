/*
 * Tears down the signed-in user's state and falls back to the device account. logout clears the
 * push binding and notifications, the login data, the IM session and the cookies, and empties the
 * user session. It then calls switchToDeviceLogin, which restores a stored device account if there
 * is one and asks for a new login token.
 */
package com.netease.snailread.misc;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.database.AccountDao;
import com.netease.snailread.entity.Account;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.push.PushMessageReceiver;

public class LogoutManager {

    /**
     * Unbinds push from the current account before requesting a token, and returns
     * DataRepository's result unchanged.
     */
    public static int requestLoginToken() {
        PushHelper.getInstance().unbindAccount();

        return DataRepository.getInstance().requestLoginToken();
    }

    /**
     * Push is unbound and the user session is emptied before switchToDeviceLogin runs last. That
     * call refills the session only when a device account id is stored.
     */
    public static void logout() {
        PushHelper.getInstance().unbindAccount();

        // cancel notification
        PushMessageReceiver.cancelAllNotification();

        // reset push config
        PushConfig.getInstance().reset();

        NELoginAPIFactory.getInstance().requestLogout();
        NEConfig.clearLoginData();

        //logout device account
        AppPreferences.clearAccountAsDevice();

        AppPreferences.setPushAccountInfo(null);

        // im logout
        NIMClient.getService(AuthService.class).logout();
        AppPreferences.setNimAccount(null);

        // reset user session
        UserSession.getInstance().setLoginInfo(null);

        DataRepository.getInstance().postMessage(0, null);

        DataRepository.getInstance().requestLogout();
        DataRepository.getInstance().requestClearWebCookies();

        DataRepository.getInstance().requestClearSessionCookies();
        // logout tracking
        StatisUtil.logout();
        CrashReporter.clearUser();
        switchToDeviceLogin();
    }

    /**
     * Sets the refresh flag and switches the account type to DEVICE whether or not a device
     * account was found; message 301 is posted only when one was loaded into the session. The
     * token request comes last, after the session and type are set.
     */
    private static void switchToDeviceLogin() {
        AppPreferences.setRefreshTokenFlag(true);
        String accountId = AppPreferences.getDeviceAccountId();
        if (!TextUtils.isEmpty(accountId)) {
            Account account = AccountDao.findByUuid(accountId);
            UserSession.getInstance().setLoginInfo(account);
            DataRepository.getInstance().postMessage(301, null);
        }
        AppPreferences.setAccountType(LoginType.DEVICE);
        DataRepository.getInstance().requestLoginToken();
    }
}
