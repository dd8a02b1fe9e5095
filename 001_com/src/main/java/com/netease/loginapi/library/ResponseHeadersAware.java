package com.netease.loginapi.library;

import com.netease.urs.android.http.Header;

/** A result that keeps the headers of the answer it was read from. */
public interface ResponseHeadersAware {
    void setResponseHeaders(Header[] headers);
}
