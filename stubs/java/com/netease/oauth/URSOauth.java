package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;

import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the URS OAuth SDK (the maker's third-party sign-in SDK, not served): sign-in
 * through WeChat or Weibo, ending in a URS token handed to the app's URSAPICallback. setup makes
 * one authorizer per configured channel.
 */
public final class URSOauth {
    private static final URSOauth INSTANCE = new URSOauth();

    private final Map<AuthConfig.AuthChannel, Authorizer> authorizers = new EnumMap<>(AuthConfig.AuthChannel.class);
    private Authorizer current;

    private URSOauth() {
    }

    public static void setup(AuthConfig... configs) {
        synchronized (INSTANCE) {
            INSTANCE.authorizers.clear();
            for (AuthConfig config : configs) {
                if (config instanceof WXAuthConfig) {
                    INSTANCE.authorizers.put(AuthConfig.AuthChannel.WEIXIN, new WXAuthorizer((WXAuthConfig) config));
                } else if (config instanceof SinaWeiboAuthConfig) {
                    INSTANCE.authorizers.put(AuthConfig.AuthChannel.SINAWEIBO,
                            new SinaWeiboAuthorizer((SinaWeiboAuthConfig) config));
                }
            }
        }
    }

    public static URSOauth obtain() {
        return INSTANCE;
    }

    /** The channel's authorizer; throws when the channel was not set up. */
    public synchronized Authorizer getAuthorizer(AuthConfig.AuthChannel channel) {
        Authorizer authorizer = authorizers.get(channel);
        if (authorizer == null) {
            throw new IllegalStateException("URSOauth is not set up for " + channel);
        }
        return authorizer;
    }

    public void authorize(Activity activity, AuthConfig.AuthChannel channel, URSAPICallback callback) {
        current = getAuthorizer(channel);
        current.authorize(activity, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }
}
