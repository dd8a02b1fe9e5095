package com.huawei.hms.api;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  why a connection failed. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
