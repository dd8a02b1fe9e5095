package com.netease.oauth.expose;

/** Stand-in for the URS OAuth SDK: Weibo sign-in settings. */
public class SinaWeiboAuthConfig extends AuthConfig {
    public final String appKey;
    public final String appSecret;
    public final String scope;
    public final String redirectUrl;

    public SinaWeiboAuthConfig(String appKey, String appSecret, String scope, String redirectUrl) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.scope = scope;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public AuthChannel getChannel() {
        return AuthChannel.SINAWEIBO;
    }
}
