package com.netease.loginapi.http;

/**
 * Work done on the background thread before a request; its result is handed to a parameter that
 * is a TaskResultReceiver, under getKey().
 */
public interface HttpPretask {
    Object execute() throws Exception;

    String getKey();
}
