package com.netease.loginapi.http;

/** Makes the full URL of an API path, for plain HTTP or HTTPS. */
public interface URLBuilder {
    String getURL(String path);

    String getHttpsURL(String path);
}
