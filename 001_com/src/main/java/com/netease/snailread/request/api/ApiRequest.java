/*
 * Builds Request objects for the app's API. Each static factory picks a method and Content-Type,
 * and the constructor resolves relative paths against the API host and attaches the authorization,
 * client-identity and compression headers. The authorization value is a JSON description of the
 * logged-in account, encrypted by CryptoUtils with a stored security key. It is rebuilt with a
 * fresh timestamp for every request. The two user-agent strings are built once from device and app
 * details and cached in static fields for the life of the process.
 */
package com.netease.snailread.request.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.common.AppContext;
import com.netease.http.core.HttpMethod2;
import com.netease.http.core.Request;
import com.netease.loginapi.NEConfig;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.ChannelUtils;
import com.netease.snailread.util.CryptoUtils;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends Request {
    /**
     * Every public factory goes through this constructor, so all of them ask for gzip/deflate.
     */
    private ApiRequest(String url, HttpMethod2 method) {
        this(url, method, true);
    }

    private ApiRequest(String url, HttpMethod2 method, boolean zip) {
        // relative paths are resolved against the API host
        super(!isNetworkUrl(url) ? "https://api.example" + url : url, method);
        // The header is left out when no key is stored, or when an account login lacks its id or
        // token.
        String auth = getAuthorization();
        if (!TextUtils.isEmpty(auth)) {
            addHeader("X-Authorization", auth);
        }
        addHeader("X-User-Agent", getXUserAgent());
        addHeader("User-Agent", getUserAgent());
        if (zip) {
            addHeader("Accept-Encoding", "gzip,deflate");
        }
    }

    public static ApiRequest get(String url) {
        return new ApiRequest(url, HttpMethod2.GET);
    }

    public static ApiRequest post(String url) {
        return new ApiRequest(url, HttpMethod2.POST);
    }

    public static ApiRequest postJson(String url) {
        ApiRequest request = new ApiRequest(url, HttpMethod2.POST);
        request.addHeader("Content-Type", "application/json;charset=utf-8");
        return request;
    }

    public static ApiRequest postJsonBody(String url) {
        ApiRequest request = new ApiRequest(url, HttpMethod2.POST);
        request.addHeader("Content-Type", "application/json;charset=utf-8");
        return request;
    }

    /**
     * Batch calls go to the relative path /batch with a JSON content type.
     */
    public static ApiRequest postBatch() {
        return postJsonBody("/batch");
    }

    public static ApiRequest postText(String url) {
        ApiRequest request = new ApiRequest(url, HttpMethod2.POST);
        request.addHeader("Content-Type", "text/plain");
        return request;
    }

    public static ApiRequest postForm(String url) {
        ApiRequest request = new ApiRequest(url, HttpMethod2.POST);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        return request;
    }

    /**
     * No Content-Type is added here, which leaves setting it to the caller.
     */
    public static ApiRequest postRaw(String url) {
        return new ApiRequest(url, HttpMethod2.POST);
    }

    @Override
    public boolean isStreamed() {
        return true;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.length() > 6 && url.substring(0, 7).equalsIgnoreCase("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.length() > 7 && url.substring(0, 8).equalsIgnoreCase("https://");
    }

    public static boolean isNetworkUrl(String url) {
        boolean result = false;
        try {
            // If the framework call throws any Exception or Error, the prefix checks decide
            // instead, and null or empty input stays false.
            result = URLUtil.isNetworkUrl(url);
        } catch (Exception | Error e) {
            if (url != null && url.length() != 0
                    && (isHttpUrl(url) || isHttpsUrl(url))) {
                result = true;
            }
        }

        return result;
    }

    private static String getAuthorization() {
        String secure = AppPreferences.getSecurityKey();
        String result = null;
        if (!TextUtils.isEmpty(secure)) {
            // A device login needs only the security key. Every other account type also needs both
            // an account id and a token; otherwise null is returned and no header is sent.
            if (AppPreferences.getAccountType() != LoginType.DEVICE) {
                String accountId = AppPreferences.getAccountId();
                String token = AppPreferences.getToken();

                if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(token)) {
                    return result;
                }
            }
            String json = buildAuthJson();
            result = CryptoUtils.encrypt(json, secure);
        }

        return result;
    }

    private static String buildAuthJson() {
        JSONObject object = new JSONObject();
        try {
            LoginType type = AppPreferences.getAccountType();
            // Device logins identify themselves by device id, while other logins carry the app id,
            // token and account id.
            boolean deviceToken = type == LoginType.DEVICE ? true : false;
            object.put("type", type.value());
            if (!deviceToken) {
                String accountId = AppPreferences.getAccountId();
                String token = AppPreferences.getToken();
                object.put("appId", AppPreferences.getNeId());
                object.put("token", token);
                object.put("accountId", accountId);
            }else{
                object.put("accountId", ScreenUtils.getDeviceId(AppContext.getContext()));
            }
            // The timestamp is the current time at each build, so the header value is not reused
            // across requests.
            object.put("timestamp", System.currentTimeMillis());
            // Each listed type returns the JSON. MOBILE replaces accountId with the SSN from
            // NEConfig, and the two social types add openId and unionId. Any other type falls
            // through to the empty-string return.
            switch (type) {
                case URS:
                    return object.toString();
                case MOBILE:
                    object.put("accountId", NEConfig.getSSN());
                    return object.toString();
                case WECHAT:
                    object.put("openId", AppPreferences.getWechatOpenId());
                    object.put("unionId", AppPreferences.getWechatUnionId());
                    return object.toString();
                case SINA:
                    object.put("openId", AppPreferences.getSinaUnionId());
                    object.put("unionId", AppPreferences.getSinaUnionId());
                    return object.toString();
                case DEVICE:
                    return object.toString();
                default:
                    break;
            }

        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the method falls through to return
            // the empty string.
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Static caches shared by all requests; they are filled lazily and never cleared.
     */
    private static String userAgent = null;
    private static String xUserAgent = null;

    private static String getXUserAgent() {
        // Built on the first request and reused afterwards, so later changes to the values it
        // reads do not show up in it.
        if (xUserAgent == null) {
            Context context = AppContext.getContext();
            StringBuilder sb = new StringBuilder();
            String platform = "android";
            // The layout is platform/version/fixed version (hashed device id;model;resolution)
            // (android;OS release) (channel), and the device id appears here only in hashed form.
            sb.append(platform).append('/').append(ScreenUtils.getVersionName(context)).append('/').append("1.0.5").append(" (")
                    .append(CryptoUtils.hash(ScreenUtils.getDeviceId(context))).append(";")
                    .append(Build.MODEL).append(";")
                    .append(ScreenUtils.getResolution(context)).append(")")
                    .append(" (").append("android").append(";").append(Build.VERSION.RELEASE).append(")")
                    .append(" (").append(ChannelUtils.getChannel(context)).append(")");
            xUserAgent = sb.toString();
        }

        return xUserAgent;
    }

    private static String getUserAgent() {
        // Also cached once, so the NetType part reflects the network at the first request rather
        // than the current one. Unlike X-User-Agent, this string carries the raw device id.
        if (userAgent == null) {
            Context context = AppContext.getContext();
            StringBuilder sb = new StringBuilder();
            sb.append("SampleBookApp").append('/').append(ScreenUtils.getVersionName(context)).append(" NetType/")
                    .append(DeviceNetworkUtil.getNetworkType(context)).append(" (").append(ScreenUtils.getDeviceId(context)).append(";")
                    .append(ChannelUtils.getChannel(context)).append(")");
            userAgent = sb.toString();
        }

        return userAgent;
    }
}
