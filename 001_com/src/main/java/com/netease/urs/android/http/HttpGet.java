package com.netease.urs.android.http;

public class HttpGet extends HttpRequest {
    public HttpGet(String url) {
        super(HttpMethod.GET, url);
    }
}
