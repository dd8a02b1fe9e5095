package com.netease.cloud.nos.android.upload;

/**
 * Follows one upload: the transaction id once it exists (so an interrupted upload can resume
 * under it), progress, and the end.
 */
public interface UploadCallback {
    void onUploadContextCreate(Object fileParam, String key, String txId);

    void onProcess(Object fileParam, long current, long total);

    void onSuccess(UploadResult result);

    void onFailure(UploadResult result);

    void onCanceled(UploadResult result);
}
