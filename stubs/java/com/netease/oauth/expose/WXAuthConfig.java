package com.netease.oauth.expose;

/** Stand-in for the URS OAuth SDK: WeChat sign-in settings (app id and secret). */
public class WXAuthConfig extends AuthConfig {
    public final String appId;
    public final String appSecret;

    public WXAuthConfig(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public AuthChannel getChannel() {
        return AuthChannel.WEIXIN;
    }
}
