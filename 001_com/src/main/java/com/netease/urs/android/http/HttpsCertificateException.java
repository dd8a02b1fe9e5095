package com.netease.urs.android.http;

import java.io.IOException;

/** The server's certificate was not trusted. */
public class HttpsCertificateException extends IOException {
    public HttpsCertificateException(Throwable cause) {
        super(cause);
    }
}
