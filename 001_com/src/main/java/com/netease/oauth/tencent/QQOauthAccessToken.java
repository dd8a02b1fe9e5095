package com.netease.oauth.tencent;

import android.text.TextUtils;

import org.json.c_2;

public class QQOauthAccessToken {
    public String                          ret;
    public String                          openId;
    public String                          accessToken;
    public String                          payToken;
    public long                            expiresIn;
    public String                          pf;
    public String                          pfKey;
    public String                          msg;
    public String                          loginCost;
    public String                          queryAuthorityCost;
    public String                          authorityCost;

    /**
     * Returns null only when response is null. Any other value is cast to c_2, so a response of
     * another type throws ClassCastException.
     */
    public static QQOauthAccessToken parseResponse(Object response) {
        QQOauthAccessToken accessToken = null;

        if (response != null) {
            accessToken = new QQOauthAccessToken();
            accessToken.ret = ((c_2) response).optString("ret");
            accessToken.openId = ((c_2) response).optString("openid");
            accessToken.accessToken = ((c_2) response).optString("access_token");
            accessToken.payToken = ((c_2) response).optString("pay_token");
            // expiresIn is an absolute time in epoch milliseconds, not a duration. For example,
            // expires_in 7200 at current time T gives T + 7,200,000.
            accessToken.expiresIn = System.currentTimeMillis()
                    + ((c_2) response).optLong("expires_in") * 1000;
            accessToken.pf = ((c_2) response).optString("pf");
            accessToken.pfKey = ((c_2) response).optString("pfkey");
            accessToken.msg = ((c_2) response).optString("msg");
            accessToken.loginCost = ((c_2) response).optString("login_cost");
            accessToken.queryAuthorityCost = ((c_2) response)
                    .optString("query_authority_cost");
            accessToken.authorityCost = ((c_2) response).optString("authority_cost");
        }

        return accessToken;
    }

    /**
     * Only checks that accessToken is non-empty. expiresIn is not compared with the current time.
     */
    public boolean isAccessTokenValid() {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        } else {
            return true;
        }
    }

    public String toString() {
        return "ret: " + ret + ", openid: " + openId + ", access_token: "
                + accessToken + ", pay_token: " + payToken + ", expires_in: "
                + expiresIn + ", pf: " + pf + ", pfkey: " + pfKey + ", msg: "
                + msg + ", query_authority_cost: " + queryAuthorityCost
                + ", authority_cost: " + authorityCost;
    }
}
