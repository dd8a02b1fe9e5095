/*
 * Holds the signed-in account for the process and keeps the stored main-account uuid in step with
 * it. The uuid also serves as the token that other classes send with their requests. The
 * constructor reloads the account through AccountDao from the stored uuid.
 */
package com.netease.snailread.bitmap;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.snailread.database.AccountDao;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.CryptoUtils2;

/**
 * 用户会话管理
 */
public class UserSession {

    private static UserSession instance;

    private Account loginInfo;

    private UserSession() {
        String uuid = AppPreferences.getMainAccountUuid();
        if (!TextUtils.isEmpty(uuid)) {
            setLoginInfo(AccountDao.findByUuid(uuid));
        }
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Passing null clears both the stored uuid and the in-memory account, which signs the user
     * out.
     */
    public void setLoginInfo(Account loginInfo) {
        if (loginInfo != null) {
            AppPreferences.setMainAccountUuid(loginInfo.getUuid());
            this.loginInfo = loginInfo;
        } else {
            AppPreferences.setMainAccountUuid(null);
            this.loginInfo = null;
        }
    }

    public Account getLoginInfo() {
        return loginInfo;
    }

    public boolean isLoggedIn() {
        return loginInfo != null;
    }

    public boolean isFreeAccount() {
        // False when logged out or without user info; a free account is user type 0.
        return loginInfo != null && loginInfo.getUserInfo() != null && loginInfo.getUserInfo().getType() == 0;
    }

    public String getToken() {
        return loginInfo != null ? loginInfo.getUuid() : null;
    }

    public UserInfo getUserInfo() {
        return loginInfo != null ? loginInfo.getUserInfo() : null;
    }

    public String getImageUrl() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getImageUrl() : null;
    }

    public String getHashedToken() {
        return CryptoUtils2.hash(getToken());
    }

    public boolean isAuthenticated() {
        UserInfo info = getUserInfo();
        return info != null ? info.isAuthUser() : false;
    }

    /**
     * Always false while logged out, whatever token is passed.
     */
    public boolean matchesToken(@NonNull String token) {
        return getToken() != null && token.equals(getToken());
    }

    public void logout() {
        // Only the instance is dropped and the stored uuid stays. So the next getInstance loads
        // the same account again unless setLoginInfo(null) ran first.
        instance = null;
    }
}
