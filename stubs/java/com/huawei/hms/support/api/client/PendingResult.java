package com.huawei.hms.support.api.client;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  an HMS call whose outcome is handed to a callback. */
public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<R> callback);
}
