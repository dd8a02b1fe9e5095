/*
 * Turns the app's Request objects into OkHttp calls and runs them synchronously as an HttpStack.
 * The constructor derives a client from the shared NetClient client and adds an HTTP proxy when
 * ProxyManager reports a host. newConnection maps the method, body, URL, headers and cache headers
 * onto an OkHttp request and wraps the Call in OkHttpCall. execute later runs that call and wraps
 * the Response in OkHttpResponse, so the two are called in that order, passing the connection from
 * the first to the second. Every call made through this engine shares the one client field.
 */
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

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public class OkHttpEngine implements HttpStack {

    /**
     * Built once in the constructor and used for every Call from newConnection, so the proxy
     * setting is fixed for the engine's lifetime.
     */
    private OkHttpClient client;

    public OkHttpEngine() {
        configureClient();
    }

    /**
     * Starts from a builder of the shared client so its other settings carry over. Any exception
     * while reading the proxy config is printed, and the client is then built without a proxy.
     */
    private void configureClient() {
        OkHttpClient.Builder builder = NetClient.getOkHttpClient().newBuilder();

        try {
            ProxyManager.ProxyConfig config = ProxyManager.getInstance(AppContext.getContext()).getConfig();
            // A null config or an empty host means no proxy; otherwise requests go through an HTTP
            // proxy at the configured host and port.
            if (config != null && !JsonUtils.isEmpty(config.host)) {
                Logger.debug("HttpE", "proxy: " + config.host);
                InetSocketAddress proxyAddr = new InetSocketAddress(config.host, config.port);
                builder.proxy(new Proxy(Proxy.Type.HTTP, proxyAddr));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        client = builder.build();
    }

    /**
     * GET keeps the builder's default method, HEAD, OPTIONS and DELETE send no body, and POST goes
     * through addRequestBody. Any other method value ends in AssertionError before a URL is set.
     */
    @Override
    public HttpConnection2 newConnection(Request request, HttpResponse2 response) {
        // Only POST and PUT get a body, and PUT sends an empty body when getBody() is null.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (request.getMethod() == HttpMethod2.GET) {
            // nothing to set for GET
        } else if (request.getMethod() == HttpMethod2.HEAD) {
            builder.head();
        } else if (request.getMethod() == HttpMethod2.POST) {
            addRequestBody(builder, request);
         } else if (request.getMethod() == HttpMethod2.PUT) {
            String body = request.getBody();
            if(body!=null){
                RequestBody rb = RequestBody.create((MediaType)null, body);
                builder.put(rb);
            } else {
                builder.put(RequestBody.create((MediaType)null, ""));
            }
        } else if (request.getMethod() == HttpMethod2.OPTIONS) {
            builder.method("OPTIONS", null);
        }else if (request.getMethod() == HttpMethod2.DELETE){
            builder.delete();
        }else {
            throw new AssertionError("unsupported method " + request.getMethod());
        }

        builder.url(request.getFullUrl());

        // Headers are added with addHeader, so a name listed twice in the request is sent twice
        // rather than replaced.
        List<HttpHeader> headers = request.getHeaders();
        if (headers != null)
            for (HttpHeader header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }

        // For disk-cache-only requests with a valid cached entry, this asks the server for only
        // the bytes after what is cached. For example, a cached data length of 1024 gives the
        // header Range: bytes=1024-.
        if(request.isDiskCacheOnly()){
            CacheEntry entry = CacheManager.getHttpEntry(request.getCacheKey(), true);
            if(entry!=null && entry.isValid()){
                // resume from the length already cached
                builder.addHeader("Range", "bytes=" + String.valueOf(entry.getData().length()) + "-");
            }
        }

        // Cache state 1 with a stored string makes the request conditional, so the server can
        // answer not-modified instead of resending the body.
        if(response.getCacheState()== 1 && response.getCacheString()!=null){
            builder.addHeader("If-Modified-Since", response.getCacheString());
        }

        // The call is only created here; the network I/O happens later in execute.
        Call call = client.newCall(builder.build());
        return new OkHttpCall(call);
    }

    /**
     * Runs the call on the current thread and blocks until the response arrives. Returns null when
     * the connection is not an OkHttpCall, holds no call, or the request fails with an
     * IOException, so callers check for null.
     */
    @Override
    public StackResponse execute(HttpConnection2 connection) {
        StackResponse res= null;
        if (connection != null && connection instanceof OkHttpCall) {
            Call call = ((OkHttpCall) connection).getCall();
            if (call != null) {
                try {
                    Response response = call.execute();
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
     * Builds the POST body in order of precedence: a raw string body first, then a multipart form
     * from the params' name/value pairs and file parts, and failing both an empty body, because
     * OkHttp requires a non-null body for POST.
     */
    private void addRequestBody(okhttp3.Request.Builder builder, Request request) {
        String body = request.getBody();
        RequestParams params = request.getParams();
        if(body!=null){
            // With a null media type the string is encoded as UTF-8 and the body declares no
            // content type.
            RequestBody rb = RequestBody.create((MediaType)null, body);
            builder.post(rb);
            return;
        }

        if(params!=null){
            MultipartBody.Builder rb = new MultipartBody.Builder();
            rb.setType(MultipartBody.FORM);
            // hasPart records whether any part was added. MultipartBody.Builder.build throws when
            // there are no parts, so an empty form falls through to the empty body below.
            boolean hasPart = false;
            List<HttpHeader> list = params.getParams();
            if (list != null) {
                for (HttpHeader header : list) {
                    rb.addFormDataPart(header.getName(), header.getValue());
                    hasPart = true;
                }
            }
            List<FilePart> fileList = params.getExtras();
            if(fileList!=null){
                for (FilePart f : fileList) {
                    // File parts missing a path, content type or file name are skipped silently;
                    // the field name is not checked.
                    if(f!=null && f.getFilePath()!=null && f.getContentType()!=null && f.getFileName()!=null){
                        rb.addFormDataPart(f.getFieldName(), f.getFileName(),
                                RequestBody.create(MediaType.parse(f.getContentType()), new File(f.getFilePath())));
                        hasPart = true;
                    }
                }
            }
            if (hasPart) {
                builder.post(rb.build());
                return;
            }
        }
        builder.post(RequestBody.create((MediaType)null, ""));
    }

    /**
     * Clears stored cookies through CookieManager2; it does not touch this engine's client.
     */
    public static void initLibrary() {
        CookieManager2.clearCookies();
    }
}
