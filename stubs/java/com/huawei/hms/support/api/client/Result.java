package com.huawei.hms.support.api.client;

/** Stand-in for Huawei Mobile Services (not served by any registry), written from the app's calls only:  the outcome of an HMS call. */
public abstract class Result {
    public abstract Status getStatus();
}
