package com.netease.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Stand-in for the URS OAuth SDK: Weibo sign-in. The Weibo app's sign-in (a plain stand-in)
 * answers at once with a token for a stand-in user, which is exchanged for a URS token.
 */
public class SinaWeiboAuthorizer extends Authorizer {
    private final SinaWeiboAuthConfig config;

    SinaWeiboAuthorizer(SinaWeiboAuthConfig config) {
        this.config = config;
    }

    @Override
    URSAPI api() {
        return URSAPI.AUTH_SINA_WEIBO;
    }

    @Override
    String target() {
        return "sina";
    }

    @Override
    public void authorize(Activity activity, URSAPICallback callback) {
        this.callback = callback;
        Bundle values = new Bundle();
        values.putString("uid", "weibo-" + config.appKey);
        values.putString("access_token", "weibo-token-" + System.currentTimeMillis());
        values.putString("expires_in", "86400");
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        exchange(token.getToken(), token.getUid(), token);
    }
}
