/*
 * Builds and interprets three account lookups, each chosen by a type code that its factory fixes:
 * 1700 reads the Weibo user's screen name, 1701 reads the WeChat user's nickname, and 1702 posts
 * to a registration service to check a phone account's state. execute picks the HTTP request for
 * the type and hands it to notifyResult. The reply comes back through onSuccess, which switches on
 * the same type. Weibo and WeChat tokens and ids are read from AppPreferences when execute runs,
 * not when the request is created.
 */
package com.netease.snailread.request2;

import android.util.Log;

import com.netease.common.Logger;
import com.netease.loginapi.NEConfig;
import com.netease.http.core.Request;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONObject;

public class AccountRequest extends RequestBase {
    /**
     * Only forPhoneStatus sets this field. For the other types it stays null and is never sent.
     */
    private String accountParams;

    public static AccountRequest weiboUserInfo() {
        return new AccountRequest(1700);
    }

    public static AccountRequest weixinUserInfo() {
        return new AccountRequest(1701);
    }

    /**
     * params goes into a field of the returned instance that execute reads for type 1702.
     */
    public static AccountRequest forPhoneStatus(String params) {
        AccountRequest request = new AccountRequest(1702);
        request.accountParams = params;
        return request;
    }

    protected AccountRequest(int type) {
        super(type);
    }

    @Override
    public void execute() {
        // An unknown type leaves this null, so nothing is sent and no result or status is posted.
        Request request = null;
        switch (getType()) {
            case 1702:
                request = ApiRequest.post("https://reg.example/interfaces/yd/checkAccountState.do");
                request.addQueryParam("id", NEConfig.getId());
                request.addQueryParam("params", accountParams);
                break;
            case 1700:
                String url = "https://api.weibo.com/2/users/show.json?access_token=" + AppPreferences.getSinaAccessToken() + "&uid=" + AppPreferences.getSinaUnionId();
                request = ApiRequest.get(url);
                break;
            case 1701:
                url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + AppPreferences.getWechatAccessToken() + "&openid=" + AppPreferences.getWechatOpenId();
                request = ApiRequest.get(url);
                break;
        }
        if (request != null)
            notifyResult(request);
    }

    /**
     * A valid 1700 or 1701 reply posts the nickname with code 0. optString yields an empty string
     * when the key is absent.
     */
    @Override
    protected void onSuccess(int statusCode, Object data) {
        // Only JSONObject replies are parsed; anything else is a failure with status 0.
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(0, null);
            return;
        }
        JSONObject json = (JSONObject) data;
        switch (getType()) {
            case 1702:
                handleAccountState((JSONObject) data);
                break;
            case 1700:
                String nickname = json.optString("screen_name");
                postResult(0, nickname);
                break;
            case 1701:
                nickname = json.optString("nickname");
                Log.d("nickName", json.toString());
                postResult(0, nickname);
                break;

        }
    }

    /**
     * The checks are substring matches done in order, so a result of "4201" takes the "201" branch
     * and posts passSet (false when absent) as the result. A result containing "420" but not "201"
     * posts status 420 with a fixed message. Any other text, including an empty result, posts
     * status 0 carrying that text. The raw result is logged in every case.
     */
    private void handleAccountState(JSONObject json) {
        String result = json.optString("result");
        Log.d("phone", json.toString());
        if (result.contains("201")) {
            postResult(0, json.optBoolean("passSet"));
        } else if (result.contains("420")) {
            postStatus(420, "未注册账号");
        } else {
            postStatus(0, result);
        }

        Logger.log("Login:getPhoneStatus", "result = " + result);
    }

    @Override
    protected void onFailure(int statusCode, Object data) {
        super.onFailure(statusCode, data);
    }

}
