package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Sina Weibo SDK (not served by any registry), written from the app's calls only:  listener of the sign-in step of a share. */
public interface IWeiboShareListener {
    void onAuthorizeComplete(Oauth2AccessToken token);

    void onAuthorizeException(WeiboException e);

    void onAuthorizeCancel();

    void onTokenError(String message);
}
