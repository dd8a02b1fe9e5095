/*
 * Parses a token-exchange JSON string into public fields and gives each missing key a fixed
 * default. The defaults are "" for text fields and -1 for expires_in. isAccessTokenValid checks
 * only that the access token is non-empty.
 */
package com.netease.oauth.tencent;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatAccessToken {
    public String accessToken;
    /**
     * Kept as received, not converted to an absolute time; it is -1 when the key is absent.
     */
    public int expiresIn;
    public String refreshToken;
    public String openId;
    public String scope;
    public String unionId;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static WechatAccessToken parseResponse(String response) throws JSONException {
        WechatAccessToken accessToken = new WechatAccessToken();

        JSONObject jsonWeixinAccessToken = new JSONObject(response);
        accessToken.accessToken = jsonWeixinAccessToken.optString("access_token", "");
        accessToken.expiresIn = jsonWeixinAccessToken.optInt("expires_in", -1);
        accessToken.refreshToken = jsonWeixinAccessToken.optString("refresh_token", "");
        accessToken.openId = jsonWeixinAccessToken.optString("openid", "");
        accessToken.scope = jsonWeixinAccessToken.optString("scope", "");
        accessToken.unionId = jsonWeixinAccessToken.optString("unionid", "");

        return accessToken;
    }

    /**
     * Checks presence only; expiresIn and refreshToken play no part.
     */
    public boolean isAccessTokenValid() {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        } else {
            return true;
        }
    }

    public String toString() {
        return "access_token: " + accessToken + ", expires_in: " + expiresIn + ", refresh_token: "
                + refreshToken + ", openid: " + openId + ", scope: " + scope + ", unionid: "
                + unionId;
    }
}
