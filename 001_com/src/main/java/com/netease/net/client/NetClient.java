/*
 * Builds the shared OkHttp and Retrofit setup and the header values sent with every API call.
 * getRetrofit layers HeaderInterceptor, a disk cache and the JSON converter onto base objects.
 * HeaderInterceptor calls back into the three build methods on each request. The user-agent
 * strings are cached in static fields, while the authorization value is signed again on every
 * call.
 */
package com.netease.net.client;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.http.global.CookieManager2;
import com.netease.loginapi.NEConfig;
import com.netease.netparse.converter.JsonConverterFactory;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.CryptoUtils;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class NetClient {

    /**
     * Set by markUserAgentStale so that the next buildUserAgent call rebuilds its string. Only the
     * plain User-Agent checks this flag.
     */
    private static boolean userAgentStale;

    public static void markUserAgentStale() {
        userAgentStale = true;
    }

    private static String cachedUserAgent = null;

    private static String cachedXUserAgent = null;

    /**
     * Rebuilds when nothing is cached or the stale flag is set, clearing the flag first. The
     * string embeds the network type at build time, so a cached value keeps the old type until it
     * is marked stale.
     */
    static String buildUserAgent() {
        if (cachedUserAgent == null || userAgentStale) {
            userAgentStale = false;
            Context appContext = AppContext.getContext();
            StringBuilder sb = new StringBuilder();
            sb.append("NeteaseSnailReader/").append(ScreenUtils.getVersionName(appContext))
                .append(" NetType/").append(DeviceNetworkUtil.getNetworkType(appContext))
                .append(" (")
                .append(ScreenUtils.getDeviceId(appContext)).append(";")
                .append(JsonUtils.getAppInfo(appContext))
                .append(")");
            cachedUserAgent = sb.toString();
        }
        return cachedUserAgent;
    }

    /**
     * Built once and kept for the process lifetime. The device id is sent as its MD5 hash.
     */
    static String buildXUserAgent() {
        if (cachedXUserAgent == null) {
            Context appContext = AppContext.getContext();
            StringBuilder sb = new StringBuilder();
            sb.append("android").append("/");
            sb.append(ScreenUtils.getVersionName(appContext)).append("/");
            sb.append("1.0.5");
            sb.append(" (");
            sb.append(CryptoUtils.md5(ScreenUtils.getDeviceId(appContext))).append(";");
            sb.append(Build.MODEL).append(";");
            sb.append(ScreenUtils.getScreenInfo(appContext));
            sb.append(")");
            sb.append(" (");
            sb.append("android").append(";");
            sb.append(Build.VERSION.RELEASE).append(")");
            sb.append(" (").append(JsonUtils.getAppInfo(appContext)).append(")");
            cachedXUserAgent = sb.toString();
        }
        return cachedXUserAgent;
    }

    /**
     * Produces the JSON text that buildAuthorization signs. Device logins send only type, the
     * device id as accountId, and a timestamp. Other logins add appId, token and their accountId,
     * and the switch below adds or overrides fields per type.
     */
    private static String buildAuthPayload() {
        JSONObject payload = new JSONObject();
        try {
            LoginType loginType = AppPreferences.getAccountType();
            boolean isDevice = loginType == LoginType.DEVICE;
            payload.put("type", loginType.value());
            if (!isDevice) {
                String accountId = AppPreferences.getAccountId();
                String token = AppPreferences.getToken();
                payload.put("appId", AppPreferences.getNeId());
                payload.put("token", token);
                payload.put("accountId", accountId);
            } else {
                payload.put("accountId", ScreenUtils.getDeviceId(AppContext.getContext()));
            }
            // Milliseconds since the epoch, so the payload and its signature differ on every call.
            payload.put("timestamp", System.currentTimeMillis());
            switch (loginType) {
                case URS:
                    break;
                case MOBILE:
                    // For mobile logins, the stored accountId is overwritten with the SSN from
                    // NEConfig.
                    payload.put("accountId", NEConfig.getSSN());
                    break;
                case WECHAT:
                    payload.put("openId", AppPreferences.getWechatOpenId());
                    payload.put("unionId", AppPreferences.getWechatUnionId());
                    break;
                case SINA:
                    payload.put("openId", AppPreferences.getSinaUnionId());
                    payload.put("unionId", AppPreferences.getSinaUnionId());
                    break;
                case DEVICE:
                    break;
                // A login type without a case yields an empty payload rather than a partial one.
                default:
                    return "";
            }
            return payload.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the payload signed with the stored security key. It returns an empty string when no
     * key is stored, when a non-device account lacks its id or token, or when signing yields null,
     * so it never returns null.
     */
    static String buildAuthorization() {
        String key = AppPreferences.getSecurityKey();
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (AppPreferences.getAccountType() != LoginType.DEVICE) {
            String accountId = AppPreferences.getAccountId();
            String token = AppPreferences.getToken();
            if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(token)) {
                return "";
            }
        }
        String payload = buildAuthPayload();
        String sig = CryptoUtils.sign(payload, key);
        if (sig == null) {
            sig = "";
        }
        return sig;
    }

    /**
     * Base client with 10-second connect, write and read timeouts and the shared cookie jar. The
     * other clients derive from it through newBuilder, which shares its connection pool.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .cookieJar(CookieManager2.getCookieJar())
        .build();

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static OkHttpClient getInterceptedClient() {
        return okHttpClient.newBuilder()
            .addInterceptor(new HeaderInterceptor())
            .build();
    }

    public static OkHttpClient getCachedClient() {
        return getInterceptedClient().newBuilder()
            .cache(createHttpCache())
            .build();
    }

    public static Cache createHttpCache() {
        File dir = new File(CacheManager.getCacheFolderPath(), ".NEHttpCache");
        // 15 * 1024 * 1024 = 15,728,640 bytes, the maximum size of the disk cache.
        long size = 15 * 1024 * 1024;
        return new Cache(dir, size);
    }

    /**
     * Holds the base URL and the RxJava call adapter that lets NetApi methods return Observables.
     * The client and converter are added in getRetrofit.
     */
    private static Retrofit retrofit = new Retrofit.Builder()
        .baseUrl("https://p.du.163.com")
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build();

    /**
     * Returns a new Retrofit on each call, bound to a new cached, header-adding client. Each call
     * also creates a new Cache over the same directory.
     */
    public static Retrofit getRetrofit() {
        return retrofit.newBuilder()
            .client(getCachedClient())
            .addConverterFactory(JsonConverterFactory.create())
            .build();
    }

}
