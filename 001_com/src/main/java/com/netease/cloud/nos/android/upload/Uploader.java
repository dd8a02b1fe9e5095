package com.netease.cloud.nos.android.upload;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cloud.nos.android.config.HostConfigManager;
import com.netease.cloud.nos.android.monitor.MonitorReporter;
import com.netease.cloud.nos.android.service.MonitorService;
import com.netease.cloud.nos.android.util.NosLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The cloud storage uploader. startUpload(...) sends one file to upload host/bucket/key with the upload
 * token, on the uploader's own thread, and reports to the callback: first the transaction id
 * (a new one, or the one handed in to resume), then progress, then success (2xx) or failure.
 * Each finished upload is recorded for the monitor, which the monitor service then reports.
 */
public final class Uploader {
    private static final String TAG = "NosUpload";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Uploader() {
    }

    public static Future<?> startUpload(final Context context, final File file, final Object fileParam, final String txId,
            final UploadContext uploadContext, final UploadCallback callback) throws com.netease.cloud.nos.android.exception.UploadParamException {
        if (file == null || !file.isFile()) {
            throw new com.netease.cloud.nos.android.exception.UploadParamException("file does not exist");
        }
        if (uploadContext == null || TextUtils.isEmpty(uploadContext.getBucket())
                || TextUtils.isEmpty(uploadContext.getKey()) || TextUtils.isEmpty(uploadContext.getToken())) {
            throw new com.netease.cloud.nos.android.exception.UploadParamException("bucket, key and token are needed");
        }
        if (callback == null) {
            throw new com.netease.cloud.nos.android.exception.UploadParamException("no callback");
        }
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                upload(context, file, fileParam, txId, uploadContext, callback);
            }
        });
    }

    private static void upload(Context context, File file, Object fileParam, String txId, UploadContext uploadContext, UploadCallback callback) {
        String tx = TextUtils.isEmpty(txId) ? UUID.randomUUID().toString() : txId;
        callback.onUploadContextCreate(fileParam, uploadContext.getKey(), tx);
        long total = file.length();
        long start = System.currentTimeMillis();
        int code = -1;
        String answer = "";
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            String url = HostConfigManager.getInstance().getUploadHost() + "/" + uploadContext.getBucket() + "/"
                    + URLEncoder.encode(uploadContext.getKey(), "UTF-8").replace("%2F", "/")
                    + "?offset=0&complete=true&context=" + URLEncoder.encode(tx, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("x-nos-token", uploadContext.getToken());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            in = new FileInputStream(file);
            byte[] buffer = new byte[16 * 1024];
            long sent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                callback.onProcess(fileParam, sent, total);
            }
            out.close();
            code = conn.getResponseCode();
            InputStream answerStream = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (answerStream != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                while ((read = answerStream.read(buffer)) != -1) {
                    buf.write(buffer, 0, read);
                }
                answerStream.close();
                answer = buf.toString("UTF-8");
            }
        } catch (Exception e) {
            answer = String.valueOf(e.getMessage());
            NosLog.error(TAG, "upload failed: " + answer);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        MonitorReporter.record(uploadContext.getBucket(), total, code, System.currentTimeMillis() - start);
        if (context != null) {
            MonitorService.start(context);
        }
        UploadResult result = new UploadResult(fileParam, code, answer);
        if (code >= 200 && code < 300) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }
}
