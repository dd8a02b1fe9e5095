/*
 * Builds and posts report requests. buildHeader makes the JSON header and encodeParams turns a map
 * into a URL-encoded form body. upload picks an endpoint by UploadType and sends through the
 * AbstractNetClient registered with CrashHandler. upload returns true only for status 200; an
 * empty body, missing client, null response, other status or exception all give false. The send
 * timeout comes from the shared timeoutMillis, tripled for encoded bodies.
 */
package com.netease.nis.bugrpt.util;

import android.util.Pair;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.AbstractNetClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * 异常日志上报辅助类
 *
 */
public final class UploadHelper {

    private static final String baseUrl = "https://crash.example";
    private static final String sdkVersion = "1.0.1";
    private static int retryCount = 3;

    /**
     * Public and mutable, so a change affects every later upload and getDefaultTimeout.
     */
    public static int timeoutMillis = 1500;

    private static String getCrashUploadUrl() {
        return baseUrl + "/uploadCrashLogInfo.do";
    }

    private static String getStartUpUploadUrl() {
        return baseUrl + "/client/api/uploadStartUpInfo.do";
    }

    /**
     * 构造上报接口需要的Header字段为JSON格式字符串
     */
    public static String buildHeader(String appId, boolean encoded) {
        // isencoded is the string "1" or "0", and uploadtime is the current
        // System.currentTimeMillis value. A JSON failure yields an empty string.
        JSONObject headJsonObject = new JSONObject();
        try {
            headJsonObject.put("version", sdkVersion);
            headJsonObject.put("appid", appId);
            headJsonObject.put("uploadtime", System.currentTimeMillis());
            if (encoded) {
                headJsonObject.put("isencoded", "1");
            } else {
                headJsonObject.put("isencoded", "0");
            }
            return headJsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static boolean upload(String body, int type, boolean encoded) {
        boolean uploadSuccess = false;
        // A null or empty body is rejected before any network call.
        if (body == null || body.equals("")) {
            return uploadSuccess;
        }
        String postUrl = "";
        switch (type) {
            case UploadType.CRASH_LOG:
                postUrl = getCrashUploadUrl();
                break;
            case UploadType.START_UP_INFO:
                postUrl = getStartUpUploadUrl();
                break;
            // Unknown types fall back to the crash log endpoint.
            default:
                postUrl = getCrashUploadUrl();
                break;
        }

        try {
            AbstractNetClient netClient = CrashHandler.getNetClient();
            if (netClient == null) {
                return uploadSuccess;
            }
            Pair<Integer, String> pair = null;
            int timeout = timeoutMillis;
            // With the default 1500 this becomes 4500 for encoded bodies.
            if (encoded) {
                timeout = timeout * 3;
            }
            pair = netClient.send(postUrl, body, timeout);
            if (pair != null) {
                // Only status 200 counts as success; any other code leaves the result false.
                if (pair.first == 200) {
                    uploadSuccess = true;
                } else {
                    String logText = "send failed! response code:" + pair.first + " message:"
                            + pair.second;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadSuccess;
    }


    /**
     * Joins entries as key=value separated by '&'. Only values are URL-encoded with the given
     * charset, keys are appended as they are, and null values become empty. For example, {head: "a
     * b"} gives "head=a+b". An empty map, or a charset URLEncoder rejects, yields an empty string.
     */
    public static String encodeParams(Map map, String encode) {
        String params = "";
        try {
            StringBuilder sb = new StringBuilder();
            if (!map.isEmpty()) {
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) map.entrySet()) {
                    sb.append(entry.getKey()).append("=");
                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    sb.append(URLEncoder.encode(value, encode));
                    sb.append("&");
                }
                // Removes the '&' left after the last entry.
                sb.deleteCharAt(sb.length() - 1);
            }
            params = sb.toString();
        } catch (Exception e) {

        }
        return params;
    }

    /**
     * Applies the same rule upload uses inline: the timeout is tripled when the body is encoded.
     */
    private static int getTimeoutFor(boolean encoded) {
        if (encoded) {
            return timeoutMillis * 3;
        }
        return timeoutMillis;
    }

    public static int getDefaultTimeout() {
        // With the default 1500 this is 3500.
        return (timeoutMillis * 2) + 500;
    }

}
