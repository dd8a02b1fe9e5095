package com.netease.cloud.nos.android.upload;

/**
 * The outcome of one upload: getFileParam() the caller's file parameter, getHttpCode() the HTTP
 * status (or -1 when no answer came), getResponse() the server's answer text.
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

    public Object getFileParam() {
        return fileParam;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }
}
