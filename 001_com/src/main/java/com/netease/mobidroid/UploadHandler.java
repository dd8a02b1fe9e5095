package com.netease.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.mobidroid.util.LogUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the tracker's data on the upload thread and reports back to the tracking handler:
 * what 0 is a batch (a Pair2 of JSON and collector URL), answered with MSG_DELETE_UPLOADED on
 * success and MSG_RESET_UPLOADING otherwise; what 1 is the activation JSON, answered with
 * MSG_MARK_ACTIVATED on success.
 */
class UploadHandler extends Handler {
    private static final String TAG = "DA.UploadHandler";
    static final String ACTIVATION_URL = "http://collector.example/receiver";

    private final TrackingHandler trackingHandler;

    UploadHandler(TrackingHandler trackingHandler, Looper looper) {
        super(looper);
        this.trackingHandler = trackingHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                @SuppressWarnings("unchecked")
                DATracker.Pair2<String, String> pair = (DATracker.Pair2<String, String>) msg.obj;
                boolean ok = post(pair.second, pair.first);
                trackingHandler.sendEmptyMessage(ok ? TrackingHandler.MSG_DELETE_UPLOADED : TrackingHandler.MSG_RESET_UPLOADING);
                break;
            }
            case 1: {
                if (post(ACTIVATION_URL, (String) msg.obj)) {
                    trackingHandler.sendEmptyMessage(TrackingHandler.MSG_MARK_ACTIVATED);
                }
                break;
            }
            default:
                break;
        }
    }

    /** True when the collector answers 2xx. */
    boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("X-App-Key", trackingHandler.getAppKey());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            LogUtil2.debug(TAG, "upload to " + url + " answered " + code);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            LogUtil2.debug(TAG, "upload to " + url + " failed: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
