package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * Synchronous calls to the sign-in server; read() sends and turns the answer into the wanted
 * result.
 */
public interface HttpComms {
    HttpExecutor getHttpExecutor();

    void setHttpConfig(HttpConfig conf);

    HttpResponse execute(HttpRequest req) throws URSException;

    HttpResponse get(String url, List<NameValuePair> params) throws URSException;

    HttpResponse post(String url, HttpEntity entity) throws URSException;

    <T> T read(HttpMethod method, String url, Object parameter) throws URSException;
}
