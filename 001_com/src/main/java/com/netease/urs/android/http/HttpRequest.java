package com.netease.urs.android.http;

import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to send: method, URL, headers and (for POST) a body.
 */
public abstract class HttpRequest {
    private final HttpMethod method;
    private final String url;
    private final List<Header> headers = new ArrayList<Header>();
    private HttpEntity httpEntity;
    private boolean printHeaders;

    protected HttpRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.add(new BasicHttpHeader(name, value));
        return this;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public HttpEntity getHttpEntity() {
        return httpEntity;
    }

    public void setHttpEntity(HttpEntity httpEntity) {
        this.httpEntity = httpEntity;
    }

    /** Asks the executor to log the request's headers. */
    public HttpRequest enableHeaderPrint() {
        this.printHeaders = true;
        return this;
    }

    public boolean isHeaderPrintEnabled() {
        return printHeaders;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
