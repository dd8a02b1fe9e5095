package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpResponse;

/** Turns an answer into the result the builder wants. */
public interface ResponseReader {
    Object read(URSHttp.HttpCommsBuilder builder, HttpResponse response) throws Exception;
}
