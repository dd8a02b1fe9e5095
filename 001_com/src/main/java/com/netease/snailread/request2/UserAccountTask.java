/*
 * Sends the account and profile requests and records their results, choosing the operation by the
 * type code each static factory passes to the constructor. Factories store the inputs a type needs
 * in fields. execute switches on getType to build a GET, form, text or multipart request and hands
 * it to notifyResult; types 313 and 314 instead clear a cache or cookies locally and post a result
 * at once. onSuccess switches on the same code and passes the JSONObject response to private
 * parsers, which either save the user to AccountDao and UserSession or post a parsed value.
 */
package com.netease.snailread.request2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.loginapi.NEConfig;
import com.netease.http.core.FilePart;
import com.netease.http.core.HttpHeader;
import com.netease.http.core.Request;
import com.netease.http.core.RequestParams;
import com.netease.http.core.RequestQueue;
import com.netease.snailread.database.AccountDao;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.AuthorTransferRecord;
import com.netease.snailread.entity.BindAccount;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.UserAccount;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.CryptoUtils;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserAccountTask extends RequestBase {

    /**
     * userName and nickName feed the register headers (303) and the profile update params (309).
     */
    private String userName = null;
    private String nickName = null;
    private String accountId = null;
    /**
     * Account type code for binding (307) and unbinding (308); in 307 it also chooses which extra
     * identifiers go into the body.
     */
    private int accountType;
    /**
     * Sent as its decimal string in 309; it stays 0 unless newUpdateProfileTask sets it.
     */
    private int gender = 0;
    /**
     * Local image path sent as a file part. It is the avatar in 309; for 312, newBackgroundTask
     * stores the background path here rather than in backgroundUrl, because that branch reads this
     * field.
     */
    private String imageUrl = null;
    private String introduction = null;
    private String authTitle = null;
    private String authDescription = null;
    private String backgroundUrl = null;
    /**
     * Sent as the "uuid" query parameter of type 311.
     */
    private String uuid;

    protected UserAccountTask(int methodId) {
        super(methodId);
    }

    public static UserAccountTask newLoginTokenTask() {
        return new UserAccountTask(301);
    }

    public static UserAccountTask newLogoutTask() {
        return new UserAccountTask(302);
    }

    public static UserAccountTask newExchangeLoginTask() {
        return new UserAccountTask(315);
    }

    public static UserAccountTask newRegisterTask(String userName, String nickName) {
        UserAccountTask task = new UserAccountTask(303);
        task.userName = userName;
        task.nickName = nickName;
        return task;
    }

    public static UserAccountTask newUserInfoTask() {
        return new UserAccountTask(305);
    }

    public static UserAccountTask newAccountsTask() {
        return new UserAccountTask(306);
    }

    public static UserAccountTask newBindAccountTask(int accountType) {
        UserAccountTask task = new UserAccountTask(307);
        task.accountType = accountType;
        return task;
    }

    public static UserAccountTask newUnbindAccountTask(String accountId, int accountType) {
        UserAccountTask task = new UserAccountTask(308);
        task.accountId = accountId;
        task.accountType = accountType;
        return task;
    }

    public static UserAccountTask newUpdateProfileTask(String userName, String nickName, int gender, String imageUrl, String introduction, String authTitle, String authDescription, String backgroundUrl) {
        UserAccountTask task = new UserAccountTask(309);
        task.userName = userName;
        task.nickName = nickName;
        task.gender = gender;
        task.imageUrl = imageUrl;
        task.introduction = introduction;
        task.authTitle = authTitle;
        task.authDescription = authDescription;
        task.backgroundUrl = backgroundUrl;
        return task;
    }

    public static UserAccountTask newCheckUsernameTask() {
        return new UserAccountTask(310);
    }

    public static UserAccountTask newSnsInfoTask(String uuid) {
        UserAccountTask task = new UserAccountTask(311);
        task.uuid = uuid;
        return task;
    }

    public static UserAccountTask newBackgroundTask(String backgroundUrl) {
        UserAccountTask task = new UserAccountTask(312);
        task.imageUrl = backgroundUrl;
        return task;
    }

    public static UserAccountTask newClearSessionCookiesTask() {
        UserAccountTask task = new UserAccountTask(313);
        task.setPriority(0);
        return task;
    }

    public static UserAccountTask newClearWebCookiesTask() {
        UserAccountTask task = new UserAccountTask(314);
        task.setPriority(0);
        return task;
    }

    @Override
    protected void onFailure(int code, Object data) {
        super.onFailure(code, data);
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            // Types that need no input send a bare request, and the matching case in onSuccess
            // handles the server's JSON answer.
            case 301:
                request = ApiRequest.post("/login/token.json");
                break;

            case 302:
                request = ApiRequest.get("/logout.json");

                break;

            case 303:
                request = ApiRequest.postForm("/register/token.json");
                // The register body is a JSON string that JsonUtils builds from name/value pairs;
                // a null or empty userName or nickName is left out rather than sent empty.
                List<HttpHeader> nheaders = new ArrayList<>();
                if (!TextUtils.isEmpty(userName)) {
                    nheaders.add(new HttpHeader("userName", userName));
                }
                if (!TextUtils.isEmpty(nickName)) {
                    nheaders.add(new HttpHeader("nickName", nickName));
                }
                String nbody = JsonUtils.toJsonString(nheaders);
                request.setBody(nbody);
                break;

            case 304:
                request = ApiRequest.get("/register/checkusername.json");
                request.addQueryParam("userName", userName);
                break;

            case 305:
                request = ApiRequest.get("/user/info.json");
                break;

            case 306:
                request = ApiRequest.get("/user/accounts.json");
                break;

            case 307:
                request = ApiRequest.postText("/user/accounts/bind.json");
                // If a JSONException is thrown, body keeps its empty starting value and the
                // request is still sent with it.
                JSONObject nParams = null;
                String body = "";
                // Reads the value that ExtraKeyTask.onSuccess stores with
                // AppPreferences.setSecurityKey; the plain JSON built below is encrypted with it.
                String securityKey = AppPreferences.getSecurityKey();
                try {
                    nParams = new JSONObject();
                    nParams.put("type", accountType);
                    nParams.put("appId", AppPreferences.getAppId());
                    nParams.put("token", NEConfig.getToken());
                    nParams.put("accountId", NEConfig.getUserName());
                    // The timestamp is taken each time execute runs, so repeated binds produce
                    // different plaintext.
                    nParams.put("timestamp", System.currentTimeMillis());
                    // extra identifiers depend on the account type being bound
                    switch (accountType) {
                        // Type 1 replaces the accountId put above, since JSONObject.put overwrites
                        // an existing key. Types 2 and 4 add openId and unionId read from
                        // AppPreferences, and other types send only the common fields.
                        case 1:
                            nParams.put("accountId", NEConfig.getSSN());
                            break;
                        case 2:
                            nParams.put("openId", AppPreferences.getSinaUnionId());
                            nParams.put("unionId", AppPreferences.getSinaUnionId());
                            break;
                        case 4:
                            nParams.put("openId", AppPreferences.getWechatOpenId());
                            nParams.put("unionId", AppPreferences.getWechatUnionId());
                            break;
                    }
                    // The whole JSON object is encrypted to a string, and that ciphertext, not the
                    // JSON, becomes the text body.
                    body = CryptoUtils.encrypt(nParams.toString(), securityKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.setBody(body);
                break;

            case 308:
                request = ApiRequest.postForm("/user/accounts/unbind.json");
                List<HttpHeader> aheaders = new ArrayList<>();
                if (!TextUtils.isEmpty(accountId)) {
                    aheaders.add(new HttpHeader("accountId", accountId));
                }
                // Unlike accountId, the type pair is always added, as the decimal string of
                // accountType.
                aheaders.add(new HttpHeader("type", String.valueOf(accountType)));
                String abody = JsonUtils.toJsonString(aheaders);
                request.setBody(abody);
                break;

            case 309:
                request = ApiRequest.postRaw("/user/info.json");
                // The profile update is multipart: text params for the names, gender and
                // introduction, auth fields only when non-null, and two JPEG file parts.
                RequestParams params = new RequestParams();
                params.addParam("userName", userName);
                params.addParam("nickName", nickName);
                params.addParam("gender", String.valueOf(gender));
                params.addParam("introduction", introduction);
                if (authTitle != null) {
                    params.addParam("authTitle", authTitle);
                }
                if (authDescription != null) {
                    params.addParam("authDescription", authDescription);
                }
                // Both file parts are added on every update, whatever imageUrl and backgroundUrl
                // hold.
                params.addExtra(new FilePart("image", imageUrl, "image/jpeg", "image"));
                params.addExtra(new FilePart("background", backgroundUrl, "image/jpeg", "image"));
                request.setParams(params);
                break;

            case 310:
                request = ApiRequest.get("/user/checkusername.json");
                break;

            case 311:
                request = ApiRequest.get("/user/sns/info.json");
                request.addQueryParam("uuid", uuid);
                break;

            case 315:
                request = ApiRequest.get("/exchange/login/token.json");
                break;

            case 312:
                request = ApiRequest.postRaw("/user/background.json");
                RequestParams backgroundParams = new RequestParams();
                backgroundParams.addExtra(new FilePart("image", imageUrl, "image/jpeg", "image"));
                request.setParams(backgroundParams);
                break;

            // Type 313 sends no request; it resets the RequestQueue cache and then posts a null
            // result.
            case 313:
                try {
                    RequestQueue.resetCache();

                    postResult(0, null);
                } catch (Exception e) {
                    Logger.log("clearCookies", "clear session cookie exception");
                }

                break;

            case 314:
                try {
                    // From API 21, CookieManager clears and flushes cookies on its own. Older
                    // releases need a CookieSyncManager created on the app context, with the
                    // removals wrapped in startSync and stopSync, then sync to persist them.
                    if (Build.VERSION.SDK_INT >= 21) {
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    }
                    else {
                        CookieSyncManager cm = CookieSyncManager.createInstance(AppContext.getContext());
                        cm.startSync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        cm.stopSync();
                        cm.sync();
                    }
                } catch (Exception e) {
                    Logger.log("clearCookies", "clear webview cookie exception");
                }

                // Placed after the try block, so the result is posted even when clearing the
                // cookies threw.
                postResult(0, null);
                break;
        }
        // request stays null for types 313 and 314 and for any code without a case, so nothing is
        // sent for them.
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    public void onSuccess(int statusCode, Object result) {
        // A null or non-JSONObject result fails with code 0 before the type is checked.
        if (result != null && result instanceof JSONObject) {
            switch (getType()) {
                case 301:
                    saveLoginUser((JSONObject) result);
                    break;
                // Logout, unbind and type 304 only confirm success with a null result; they do not
                // read the response.
                case 302:
                    postResult(0, null);
                    break;
                case 303:
                    saveLoginUser((JSONObject) result);
                    break;
                case 304:
                    postResult(0, null);
                    break;
                case 307:
                    parseAccount((JSONObject) result);
                    break;
                case 308:
                    postResult(0, null);
                    break;
                case 306:
                    parseEntity((JSONObject) result);
                    break;
                case 305:
                    saveUserInfo((JSONObject) result);
                    break;
                case 309:
                    saveUserInfo((JSONObject) result);
                    break;
                case 312:
                    // Posts the server's "backgroundUrl" string with the statusCode passed in,
                    // rather than 0.
                    postResult(statusCode, JsonUtils.getString((JSONObject) result, "backgroundUrl"));
                    break;
                case 310:
                    parseUpdateCheck((JSONObject) result);
                    break;
                case 315:
                    parseToken((JSONObject) result);
                    break;
                case 311: {
                    // authRequest is optional; without it the bundle carries a null
                    // AuthorTransferRecord next to the UserWrapper built from "userWrapper".
                    JSONObject response = (JSONObject) result;
                    AuthorTransferRecord authorTransferRecord = null;
                    JSONObject authRequestJson = response.optJSONObject("authRequest");
                    if (authRequestJson != null) {
                        authorTransferRecord = new AuthorTransferRecord(authRequestJson);
                    }
                    UserWrapper userWrapper = new UserWrapper(response.optJSONObject("userWrapper"));
                    ParamBundle bundle = new ParamBundle(userWrapper, authorTransferRecord);
                    postResult(statusCode, bundle);
                }
                break;
            }
        } else {
            onFailure(0, null);
        }
    }

    /**
     * Reads the bound account only when "code" is 0, which optInt also returns when the field is
     * missing. Any other code is posted as a status with the server's "msg".
     */
    private void parseAccount(JSONObject response) {
        int code = response.optInt("code");
        if (code == 0) {
            UserAccount userAccount = new UserAccount();
            JSONObject account = response.optJSONObject("account");
            userAccount.accountId = account.optString("accountId");
            userAccount.accountType = account.optInt("type");
            userAccount.nickName = account.optString("nickName");

            postResult(0, userAccount);
        } else {
            postStatus(code, response.optString("msg"));
        }
    }

    /**
     * Uses the same code check as parseAccount; on 0 it posts the "canUpdate" flag, which
     * optBoolean reads as false when the field is absent.
     */
    private void parseUpdateCheck(JSONObject response) {
        int code = response.optInt("code");
        if (code == 0) {
            postResult(0, response.optBoolean("canUpdate"));
        } else {
            postStatus(code, response.optString("msg"));
        }
    }

    /**
     * Login and registration both end here. A "user" object with a non-empty uuid is written to
     * AccountDao, either updating an existing row (counted as success) or inserting a new one.
     * Only when that succeeds does the account become the session login. Every other path falls
     * through to onFailure(0, null), for example a new uuid whose insert returns false.
     */
    private void saveLoginUser(JSONObject response) {
        JSONObject jsonObject = response.optJSONObject("user");
        Log.d("NullPointerException", "userJsonObject" + jsonObject);
        if (jsonObject != null) {
            UserInfo userInfo = new UserInfo(jsonObject);
            if (!TextUtils.isEmpty(userInfo.getUuid())) {
                boolean result;
                Account account = new Account(userInfo.getUuid(), userInfo);
                if (AccountDao.findByUuid(userInfo.getUuid()) != null) {
                    AccountDao.update(account);
                    result = true;
                } else {
                    result = AccountDao.insert(account);
                }
                if (result) {
                    UserSession.getInstance().setLoginInfo(account);

                    // Type -1 marks a device account: its uuid is kept as the device account id,
                    // and the stored account id and token are cleared.
                    if (userInfo.getType() == -1) {
                        AppPreferences.setAccountType(LoginType.DEVICE);
                        AppPreferences.setDeviceAccountId(userInfo.getUuid());
                        AppPreferences.setAccountId("");
                        AppPreferences.setToken("");
                    }

                    // Cleared on every successful save, before the result is posted.
                    AppPreferences.setRefreshTokenFlag(false);
                    postResult(0, null);
                    return;
                }
            }
        }
        onFailure(0, null);
    }

    /**
     * optString gives an empty string when "token" is absent, so this always posts a result and
     * never a failure.
     */
    private void parseToken(JSONObject response) {
        String token = response.optString("token");

        postResult(0, token);
    }

    /**
     * Shared by the user info fetch (305) and the profile update (309). The new UserInfo replaces
     * the one on the current session account, which is then updated in AccountDao; without a
     * "user" object it fails with code 0.
     */
    private void saveUserInfo(JSONObject response) {
        JSONObject object = response.optJSONObject("user");
        if (object != null) {
            UserInfo userInfo = new UserInfo(object);

            Account account = UserSession.getInstance().getLoginInfo();
            account.setUserInfo(userInfo);

            AccountDao.update(account);

            postResult(0, null);
        } else {
            onFailure(0, null);
        }
    }

    /**
     * Unlike parseAccount, a non-zero code from BindAccount is reported through onFailure with its
     * message; code 0 posts the parsed account list.
     */
    private void parseEntity(JSONObject response) {
        if (response != null) {
            BindAccount bindAccount = new BindAccount(response);
            if (bindAccount.getCode() != 0) {
                onFailure(bindAccount.getCode(), bindAccount.getMessage());
            } else {
                postResult(0, bindAccount.getAccounts());
            }
        } else {
            onFailure(0, null);
        }
    }
}
