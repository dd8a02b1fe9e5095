package com.netease.urs.android.http;

import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of an HttpExecutor: charset, timeouts, headers sent with every request and the signer
 * that signs each request before it goes out.
 */
public class HttpConfig {

    /** Signs a request (adds headers) just before it is sent. */
    public interface Signer {
        void sign(HttpRequest request);
    }

    private String charset = "utf-8";
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private final List<Header> headers = new ArrayList<Header>();
    private Signer requestSigner;

    public HttpConfig setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public HttpConfig addHeader(String name, String value) {
        headers.add(new BasicHttpHeader(name, value));
        return this;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public HttpConfig setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public HttpConfig setRequestSigner(Signer signer) {
        this.requestSigner = signer;
        return this;
    }

    public Signer getRequestSigner() {
        return requestSigner;
    }
}
