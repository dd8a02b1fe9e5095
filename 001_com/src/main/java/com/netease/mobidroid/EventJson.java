package com.netease.mobidroid;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the JSON texts the tracker stores and uploads, and moves properties between maps and JSON.
 */
public final class EventJson {
    private EventJson() {
    }

    /**
     * Copies src into dst; with overwrite false, keys dst already holds keep their value. A null
     * src copies nothing.
     */
    public static void mergeProperties(Map<String, String> src, Map<String, String> dst, boolean overwrite) {
        if (src == null || dst == null) {
            return;
        }
        for (Map.Entry<String, String> entry : src.entrySet()) {
            if (overwrite || !dst.containsKey(entry.getKey())) {
                dst.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** A null map gives "{}". */
    public static String toJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    json.put(String.valueOf(entry.getKey()), entry.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        return json.toString();
    }

    /** Adds every key of a JSON object to map, values as strings; bad or empty text adds nothing. */
    public static void parseJsonToMap(String json, Map<String, String> map) {
        if (json == null || json.length() == 0 || map == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.optString(key));
            }
        } catch (JSONException ignored) {
        }
    }

    public static String buildEventJson(String type, String eventId, String sessionId, long eventTime, int duration,
            String userId, double lat, double lon, String simpleLabel, String fields, Map<String, String> properties) {
        JSONObject json = new JSONObject();
        try {
            json.put("dataType", type);
            json.put("eventId", eventId);
            json.put("sessionUuid", sessionId);
            json.put("occurTime", eventTime);
            json.put("costTime", duration);
            json.put("userId", userId);
            json.put("lat", lat);
            json.put("lng", lon);
            json.put("category", simpleLabel);
            json.put("action", fields);
            json.put("attributes", new JSONObject(toJson(properties)));
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static String buildOpenSessionJson(String sessionId, String userId, long startTime, long sessionNumber,
            long sinceLastClose, double lat, double lon) {
        JSONObject json = new JSONObject();
        try {
            json.put("dataType", "ie");
            json.put("eventId", "da_session_start");
            json.put("sessionUuid", sessionId);
            json.put("userId", userId);
            json.put("sessionStartTime", startTime);
            json.put("sessionNumber", sessionNumber);
            json.put("sessionInterval", sinceLastClose);
            json.put("occurTime", startTime * 1000);
            json.put("lat", lat);
            json.put("lng", lon);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static String buildCloseSessionJson(String sessionId, long startTime, long closeTime, String userId,
            double lat, double lon) {
        JSONObject json = new JSONObject();
        try {
            json.put("dataType", "ie");
            json.put("eventId", "da_session_close");
            json.put("sessionUuid", sessionId);
            json.put("userId", userId);
            json.put("sessionStartTime", startTime);
            json.put("sessionCloseTime", closeTime);
            json.put("sessionTotalLength", closeTime - startTime);
            json.put("occurTime", closeTime * 1000);
            json.put("lat", lat);
            json.put("lng", lon);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The first-start facts of this install. */
    public static String buildActivationInfo(Context context, String appKey, String appChannel, String appVersion) {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey);
            json.put("appChannel", appChannel);
            json.put("appVersion", appVersion);
            json.put("deviceUdid", DeviceInfo2.getUdid(context));
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceModel", Build.MODEL);
            json.put("packageName", context.getPackageName());
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** One upload batch: the pending events with the app and device they came from. */
    public static String buildMetricsJson(long uploadNumber, List<String> events, long time, String appKey,
            String appChannel, String appVersion, String customId, Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("uploadNum", uploadNumber);
            json.put("uploadTime", time);
            json.put("appKey", appKey);
            json.put("appChannel", appChannel);
            json.put("appVersion", appVersion);
            json.put("customId", customId);
            json.put("deviceUdid", DeviceInfo2.getUdid(context));
            json.put("os", "android");
            JSONArray array = new JSONArray();
            if (events != null) {
                for (String event : events) {
                    array.put(new JSONObject(event));
                }
            }
            json.put("events", array);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
