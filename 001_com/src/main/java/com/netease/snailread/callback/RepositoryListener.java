/*
 * Keeps DataRepository's ready flag and session in step with startup and account callbacks. A
 * service-base success calls queryRevision when the security key is empty or flagged for update.
 * Otherwise it marks the repository ready and refreshes the session, as a private-key success also
 * does. Either of their errors clears the flag, and login-token and other-device errors with codes
 * 451 and 452 clear both cookie stores.
 */
package com.netease.snailread.callback;

import android.text.TextUtils;

import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.prefs.AppPreferences;

class RepositoryListener extends ResponseCallback {

    /**
     * Set once; the repository builds this listener with itself and keeps it in a field, so the
     * weak dispatcher map does not drop it.
     */
    final DataRepository repository;

    RepositoryListener(DataRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onUpdateServiceBaseSuccess(int taskId, ParamBundle paramBundle) {
        if (TextUtils.isEmpty(AppPreferences.getSecurityKey()) || AppPreferences.isNeedUpdatePrivateKey()) {
            repository.queryRevision();
        } else {
            repository.ready = true;
            repository.refreshSession();
        }
    }

    @Override
    public void onGetPrivateKeySuccess(int taskId) {
        repository.ready = true;
        repository.refreshSession();
    }

    @Override
    public void onUpdateServiceBaseError(int taskId, int errorCode, String msg) {
        repository.ready = false;
    }

    @Override
    public void onGetPrivateKeyError(int taskId, int errorCode, String msg) {
        repository.ready = false;
    }

    @Override
    public void onAccountLoginTokenSuccess(int taskId) {
        // A successful token clears only web cookies and leaves session cookies alone.
        repository.requestClearWebCookies();
    }

    @Override
    public void onAccountLoginTokenError(int taskId, int errorCode, String msg) {
        // Only error code 451 clears the session and web cookies; every other code is ignored.
        if (errorCode == 451) {
            repository.requestClearSessionCookies();
            repository.requestClearWebCookies();
        }
    }

    @Override
    public void onAccountLogoutSuccess(int taskId) {

    }

    @Override
    public void onAccountLogoutError(int taskId, int errorCode, String msg) {

    }

    @Override
    public void onLoginOtherDeviceError(int taskId, int errorCode, String msg) {
        // Only error code 452 clears the session and web cookies; every other code is ignored.
        if (errorCode == 452) {
            repository.requestClearSessionCookies();
            repository.requestClearWebCookies();
        }
    }
}
