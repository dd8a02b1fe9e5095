package com.netease.oauth.expose;

/**
 * Stand-in for the URS OAuth SDK (the maker's sign-in SDK, not served): the settings of one
 * third-party sign-in channel.
 */
public abstract class AuthConfig {
    public enum AuthChannel {
        WEIXIN, SINAWEIBO
    }

    public abstract AuthChannel getChannel();
}
