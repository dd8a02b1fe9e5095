package com.netease.cloud.nos.android.b;

/**
 * The outcome of one upload: a() the caller's file parameter, b() the HTTP status (or -1 when no
 * answer came), c() the server's answer text.
 */
public class UploadResult {
    private final Object fileParam;
    private final int httpCode;
    private final String response;

    public UploadResult(Object fileParam, int httpCode, String response) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
        this.response = response;
    }

    public Object a() {
        return fileParam;
    }

    public int b() {
        return httpCode;
    }

    public String c() {
        return response;
    }
}
