/*
 * OkHttp interceptor that stamps each outgoing request with the authorization header and two
 * user-agent headers built by NetClient.
 */
package com.netease.net.client;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // header() replaces any existing value of the same name. The builders never return null,
        // which OkHttp rejects.
        Request request = original.newBuilder()
            .header("X-Authorization", NetClient.buildAuthorization())
            .header("X-User-Agent", NetClient.buildXUserAgent())
            .header("User-Agent", NetClient.buildUserAgent())
            .build();
        return chain.proceed(request);
    }

}
