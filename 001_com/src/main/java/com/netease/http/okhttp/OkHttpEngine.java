package com.netease.http.okhttp;

import com.netease.cache.CacheEntry;
import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.http.cache.CacheManager;
import com.netease.net.client.NetClient;
import com.netease.http.global.CookieManager2;
import com.netease.http.core.FilePart;
import com.netease.http.core.HttpConnection2;
import com.netease.http.core.HttpHeader;
import com.netease.http.core.HttpMethod2;
import com.netease.http.core.HttpResponse2;
import com.netease.http.core.HttpStack;
import com.netease.http.core.Request;
import com.netease.http.core.RequestParams;
import com.netease.http.core.StackResponse;
import com.netease.http.proxy.ProxyManager;
import com.netease.snailread.util.JsonUtils;

import e.ab;
import e.ac;
import e.ad;
import e.ah;
import e.ai;
import e.am;
import e.i;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import junit.framework.Assert;

public class OkHttpEngine implements HttpStack {

    private ad client;

    /**
     * The proxy is read only once, here. A later proxy change takes effect only in a new engine.
     */
    public OkHttpEngine() {
        configureClient();
    }

    private void configureClient() {
        ad.a_2 builder = NetClient.getOkHttpClient().x();

        // Any failure while reading the proxy config is printed, and the client is built without a
        // proxy.
        try {
            ProxyManager.ProxyConfig config = ProxyManager.getInstance(AppContext.getContext()).getConfig();
            // A proxy is applied only when a non-empty host is configured.
            if (config != null && !JsonUtils.isEmpty(config.host)) {
                Logger.debug("HttpE", "proxy: " + config.host);
                InetSocketAddress proxyAddr = new InetSocketAddress(config.host, config.port);
                builder.a(new Proxy(Proxy.Type.HTTP, proxyAddr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        client = builder.a();
    }

    @Override
    public HttpConnection2 newConnection(Request request, HttpResponse2 response) {
        // Only POST and PUT get a body, and PUT gets one only when getBody() is non-null.
        ah.a_2 builder = new ah.a_2();
        if (request.getMethod() == HttpMethod2.GET) {
            // nothing to set for GET
        } else if (request.getMethod() == HttpMethod2.HEAD) {
            builder.a();
        } else if (request.getMethod() == HttpMethod2.POST) {
            addRequestBody(builder, request);
         } else if (request.getMethod() == HttpMethod2.PUT) {
            String body = request.getBody();
            if(body!=null){
                ai rb = ai.create((ab)null, body);
                builder.c(rb);
            }
        } else if (request.getMethod() == HttpMethod2.OPTIONS) {
            // nothing to set for OPTIONS
        }else if (request.getMethod() == HttpMethod2.DELETE){
            builder.b();
        }else {
            // Any method other than the six listed throws AssertionFailedError.
            Assert.assertTrue(false);
        }

        builder.a(request.getFullUrl());

        List<HttpHeader> headers = request.getHeaders();
        // A null header list adds no headers.
        if (headers != null)
            for (HttpHeader header : headers) {
                builder.b(header.getName(), header.getValue());
            }

        // For disk-cache-only requests with a valid entry, only the remainder is requested. For
        // example, cached data of length 1024 gives "Range: bytes=1024-".
        if(request.isDiskCacheOnly()){
            CacheEntry entry = CacheManager.getHttpEntry(request.getCacheKey(), true);
            if(entry!=null && entry.isValid()){
                // resume from the length already cached
                builder.b("Range", "bytes=" + String.valueOf(entry.getData().length()) + "-");
            }
        }

        // The conditional header is sent only when the cache state is 1 and a cache string exists.
        if(response.getCacheState()== 1 && response.getCacheString()!=null){
            builder.b("If-Modified-Since", response.getCacheString());
        }

        i call = client.a(builder.c());
        return new OkHttpCall(call);
    }

    /**
     * Returns null for a foreign or empty connection, or when the call throws IOException. Callers
     * must handle null.
     */
    @Override
    public StackResponse execute(HttpConnection2 connection) {
        StackResponse res= null;
        if (connection != null && connection instanceof OkHttpCall) {
            i call = ((OkHttpCall) connection).getCall();
            if (call != null) {
                try {
                    am response = call.b();
                    res = new OkHttpResponse(response);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    @Override
    public void shutdown() {

    }

    /**
     * Precedence is the raw body, then form params with files, then an empty-string body when
     * neither is set.
     */
    private void addRequestBody(ah.a_2 builder, Request request) {
        String body = request.getBody();
        RequestParams params = request.getParams();
        if(body!=null){
            ai rb = ai.create((ab)null, body);
            builder.a(rb);
            return;
        }

        if(params!=null){
            ac.a_2 rb = new ac.a_2();
            rb.a(ac.e_4);
            List<HttpHeader> list = params.getParams();
            if (list != null) {
                for (HttpHeader header : list) {
                    rb.a(header.getName(), header.getValue());
                }
            }
            List<FilePart> fileList = params.getExtras();
            if(fileList!=null){
                // A file part is skipped unless path, content type and file name are all non-null.
                // The field name is not checked.
                for (FilePart f : fileList) {
                    if(f!=null && f.getFilePath()!=null && f.getContentType()!=null && f.getFileName()!=null){
                        rb.a(f.getFieldName(), f.getFileName(),
                                ai.create(ab.a(f.getContentType()), new File(f.getFilePath())));
                    }
                }
            }
            builder.a(rb.a());
            return;
        }
        builder.a(ai.create((ab)null, ""));
    }

    public static void initLibrary() {
        CookieManager2.clearCookies();
    }
}
