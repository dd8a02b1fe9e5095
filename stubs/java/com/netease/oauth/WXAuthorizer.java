package com.netease.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.oauth.tencent.WechatAccessToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Stand-in for the URS OAuth SDK: WeChat sign-in. authorize asks WeChat for a code; WeChat's
 * answer comes back through the app's WXEntryActivity (handleIntent), which hands the code to
 * requestWXToken: the code is turned into a WeChat access token, which is exchanged for a URS
 * token.
 */
public class WXAuthorizer extends Authorizer {
    static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    private final WXAuthConfig config;
    private IWXAPI api;

    WXAuthorizer(WXAuthConfig config) {
        this.config = config;
    }

    @Override
    URSAPI api() {
        return URSAPI.AUTH_WX;
    }

    @Override
    String target() {
        return "weixin";
    }

    @Override
    public void authorize(Activity activity, URSAPICallback callback) {
        this.callback = callback;
        api = WXAPIFactory.createWXAPI(activity, config.appId, false);
        api.registerApp(config.appId);
        if (!api.isWXAppInstalled()) {
            sendResult(AuthResult.ofError(URSException.ofBisuness(400, "WeChat is not installed")));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "urs_oauth";
        req.transaction = "auth" + System.currentTimeMillis();
        api.sendReq(req);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api == null && handler instanceof Context) {
            api = WXAPIFactory.createWXAPI((Context) handler, config.appId, false);
            api.registerApp(config.appId);
        }
        return api != null && api.handleIntent(intent, handler);
    }

    public void requestWXToken(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = TOKEN_URL + "?appid=" + enc(config.appId) + "&secret=" + enc(config.appSecret)
                            + "&code=" + enc(code) + "&grant_type=authorization_code";
                    WechatAccessToken token = WechatAccessToken.parseResponse(get(url).toString());
                    if (!token.isAccessTokenValid()) {
                        sendResult(AuthResult.ofError(URSException.ofBisuness(-1, "no WeChat access token")));
                        return;
                    }
                    exchange(token.accessToken, token.openId, token);
                } catch (Exception e) {
                    sendResult(AuthResult.ofError(URSException.ofIO(-1, String.valueOf(e.getMessage()))));
                }
            }
        }, "urs-oauth-wx").start();
    }
}
