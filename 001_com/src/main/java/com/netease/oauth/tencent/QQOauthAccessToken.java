/*
 * Holds the fields of an OAuth login response read from a JSONObject. parseResponse copies each
 * known key with optString, so a missing key becomes an empty string. It also turns the relative
 * expires_in into an absolute deadline. isAccessTokenValid checks only that the access token is
 * non-empty, and toString joins the fields into one line.
 */
package com.netease.oauth.tencent;

import android.text.TextUtils;

import org.json.JSONObject;

public class QQOauthAccessToken {
    public String                          ret;
    public String                          openId;
    public String                          accessToken;
    public String                          payToken;
    /**
     * An absolute deadline in epoch milliseconds, not the seconds count from the response;
     * parseResponse computes it.
     */
    public long                            expiresIn;
    public String                          pf;
    public String                          pfKey;
    public String                          msg;
    public String                          loginCost;
    public String                          queryAuthorityCost;
    public String                          authorityCost;

    /**
     * Returns null only when response is null. Any other value is cast to JSONObject, so a response of
     * another type throws ClassCastException.
     */
    public static QQOauthAccessToken parseResponse(Object response) {
        QQOauthAccessToken accessToken = null;

        if (response != null) {
            accessToken = new QQOauthAccessToken();
            // optString returns "" for an absent key, so after parsing a non-null response these
            // string fields are never null.
            accessToken.ret = ((JSONObject) response).optString("ret");
            accessToken.openId = ((JSONObject) response).optString("openid");
            accessToken.accessToken = ((JSONObject) response).optString("access_token");
            accessToken.payToken = ((JSONObject) response).optString("pay_token");
            // Converts seconds to an absolute time: with expires_in 7200 and a current time of
            // 1,000,000 ms, the result is 1,000,000 + 7,200,000 = 8,200,000. A missing or
            // non-numeric expires_in gives 0, so the deadline equals the parse time.
            accessToken.expiresIn = System.currentTimeMillis()
                    + ((JSONObject) response).optLong("expires_in") * 1000;
            accessToken.pf = ((JSONObject) response).optString("pf");
            accessToken.pfKey = ((JSONObject) response).optString("pfkey");
            accessToken.msg = ((JSONObject) response).optString("msg");
            accessToken.loginCost = ((JSONObject) response).optString("login_cost");
            accessToken.queryAuthorityCost = ((JSONObject) response)
                    .optString("query_authority_cost");
            accessToken.authorityCost = ((JSONObject) response).optString("authority_cost");
        }

        return accessToken;
    }

    /**
     * Validity rests only on accessToken being non-null and non-empty; expiresIn is not compared
     * with the current time.
     */
    public boolean isAccessTokenValid() {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * loginCost is not part of this text, and the access and pay tokens appear in full.
     */
    public String toString() {
        return "ret: " + ret + ", openid: " + openId + ", access_token: "
                + accessToken + ", pay_token: " + payToken + ", expires_in: "
                + expiresIn + ", pf: " + pf + ", pfkey: " + pfKey + ", msg: "
                + msg + ", query_authority_cost: " + queryAuthorityCost
                + ", authority_cost: " + authorityCost;
    }
}
