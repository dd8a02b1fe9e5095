package com.netease.urs.android.http;

public class HttpPost extends HttpRequest {
    public HttpPost(String url) {
        super(HttpMethod.POST, url);
    }
}
