/*
 * Mirrors the messaging client's online status into SrApp.loggedIn. Only LOGINED sets it true, and
 * every other status sets it false.
 */
package com.netease.snailread;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

class LoginStatusObserver implements Observer<StatusCode> {
    final SrApp app;

    LoginStatusObserver(SrApp app) {
        this.app = app;
    }

    @Override
    public void onEvent(StatusCode statusCode) {
        if (statusCode == StatusCode.LOGINED) {
            app.loggedIn = true;
        } else {
            app.loggedIn = false;
        }
    }

}
