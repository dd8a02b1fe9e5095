/*
 * Receives the Weibo authorization result that WeiboChannel's sendRequest triggers. A valid token
 * is saved to TokenStore for later shares, an invalid one is reported to the channel's listener as
 * a failure, and exceptions are only logged.
 */
package com.netease.wm.sharekit.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class AuthCallback implements WeiboAuthListener {
    final WeiboChannel channel;
    final Activity activity;

    AuthCallback(WeiboChannel channel, Activity activity) {
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        // Invalid tokens report an error for platform 2 with an empty transaction, because this
        // class has no request id to hand.
        if (accessToken.isSessionValid()) {
            // 保存 Token
            TokenStore.save(activity.getApplicationContext(), accessToken);
        } else {
            if (channel.listener != null) {
                // WB授权验证失败
                channel.listener.onShareError("", 2, "验证失败");
            }
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Log.e("WBBaseAPI", "shareData exception: " + e.getMessage());
    }

    @Override
    public void onCancel() {
    }
}
