/*
 * Adapts an OkHttp Response to the StackResponse interface, reading status, headers and body
 * straight from it. Each getter tolerates a null response by returning -1, null or 0.
 */
package com.netease.http.okhttp;

import com.netease.http.core.StackResponse;

import okhttp3.Headers;
import okhttp3.Response;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OkHttpResponse implements StackResponse {

    Response body;
    public OkHttpResponse(Response response){
        body = response;
    }

    /**
     * Returns the first value of the named header, or null when the header is absent or no
     * response is held; OkHttp matches header names without regard to case.
     */
    @Override
    public String getHeader(String key) {
        String val = null;
        if(body !=null){
            List<String> list = body.headers(key);
            if(list.size()>0){
                val = list.get(0);
            }
        }
        return val;
    }

    /**
     * Keeps the first value per header name (in lower case, as the cache reads them) and leaves out
     * names without values. Returns null when there is no response or no header set.
     */
    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> map = null;
        if(body !=null){
            Headers header = body.headers();
            if(header!=null){
                map = new HashMap<String, String>();
                Set<String> set = header.names();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()){
                    String name = iterator.next();
                    List<String> vals = header.values(name);
                    if(vals!=null && vals.size()>0){
                        map.put(name.toLowerCase(java.util.Locale.US), vals.get(0));
                    }
                }
            }
        }
        return map;
    }

    @Override
    public int getStatusCode() {
        return body ==null?-1: body.code();
    }

    /**
     * OkHttp's response body can be read only once, so the returned stream is a single pass over
     * the content.
     */
    @Override
    public InputStream getInputStream() {
        return body ==null?null: body.body().byteStream();
    }

    /**
     * OkHttp reports -1 when the server gave no length, so -1 here means unknown length, while 0
     * also covers the case of no response.
     */
    @Override
    public long getContentLength() {
        return body ==null?0: body.body().contentLength();
    }
}
