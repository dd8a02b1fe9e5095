package com.netease.loginapi.http;

/** A request parameter that takes the results of the pretasks. */
public interface TaskResultReceiver {
    void applyTaskResult(String key, Object result);
}
