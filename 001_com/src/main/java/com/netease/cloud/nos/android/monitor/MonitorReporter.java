package com.netease.cloud.nos.android.monitor;

import android.content.Context;

import com.netease.cloud.nos.android.util.NosLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects one record per finished upload (bucket, size, HTTP status, time taken) and posts the
 * collected records to the monitor host. Records stay until a post is answered 2xx.
 */
public final class MonitorReporter {
    private static final String TAG = "NosMonitor";
    private static final List<JSONObject> records = new ArrayList<>();

    private MonitorReporter() {
    }

    public static void record(String bucket, long size, int httpCode, long costMillis) {
        JSONObject item = new JSONObject();
        try {
            item.put("bucket", bucket);
            item.put("size", size);
            item.put("code", httpCode);
            item.put("cost", costMillis);
            item.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        synchronized (records) {
            records.add(item);
        }
    }

    public static int pendingCount() {
        synchronized (records) {
            return records.size();
        }
    }

    /** Posts the records; returns true (and forgets them) when the host took them. */
    public static boolean postMonitorData(Context context, String host) {
        List<JSONObject> batch;
        synchronized (records) {
            if (records.isEmpty()) {
                return true;
            }
            batch = new ArrayList<>(records);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("package", context != null ? context.getPackageName() : "");
            body.put("items", new JSONArray(batch));
        } catch (JSONException ignored) {
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(host).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            NosLog.debug(TAG, "monitor post answered " + code);
            if (code >= 200 && code < 300) {
                synchronized (records) {
                    records.removeAll(batch);
                }
                return true;
            }
        } catch (Exception e) {
            NosLog.error(TAG, "monitor post failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
}
