/*
 * Describes an HTTP call and turns it into a JSONObject. create starts a GET request for a url,
 * and addParam collects name/value pairs. toJson appends those pairs to the url as a query string
 * for GET. For other methods, toJson writes the plain url, method, contentType and body, or, when
 * parameters exist, puts the Base64 of the query-string URL in the url field.
 */
package com.netease.snailread.request;

import android.text.TextUtils;

import com.netease.http.core.HttpHeader;
import com.netease.snailread.util.Base64Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HttpRequest2 {
    private String url;
    private String method;
    private List<HttpHeader> params;
    private String contentType;
    private String body;

    private HttpRequest2() {
    }

    public static HttpRequest2 create(String url) {
        HttpRequest2 httpRequest = new HttpRequest2();
        httpRequest.setUrl(url);
        httpRequest.setMethod("GET");
        return httpRequest;
    }

    private void setUrl(String url) {

        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    private void setMethod(String method) {
        this.method = method;
    }

    /**
     * A pair with an empty name or value is dropped silently. The list is created only on first
     * use, so toJson has to handle a null list.
     */
    public void addParam(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        if (params == null) {
            params = new ArrayList<>();
        }
        params.add(new HttpHeader(name, value));
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            if (isGet()) {
                StringBuilder stringBuilder = new StringBuilder(url);
                if (params == null || params.size() == 0) {
                    object.put("url", stringBuilder.toString());
                } else {
                    // Each pair is followed by '&', and the substring drops the final one.
                    // Example: url /a with q=1 and n=2 gives /a?q=1&n=2.
                    stringBuilder.append("?");
                    for (HttpHeader item : params) {
                        stringBuilder.append(item.getName()).append("=").append(item.getValue()).append("&");
                    }
                    object.put("url", stringBuilder.substring(0, stringBuilder.length() - 1));
                }
                object.put("method", method);
            } else {
                object.put("url", url);
                object.put("method", method);
                if (!TextUtils.isEmpty(contentType)) {
                    object.put("contentType", contentType);
                }
                if (params == null || params.size() == 0) {
                    if (!TextUtils.isEmpty(body)) {
                        object.put("body", body);
                    }
                } else {
                    StringBuilder stringBuilder = new StringBuilder(url);
                    stringBuilder.append("?");
                    for (HttpHeader item : params) {
                        stringBuilder.append(item.getName()).append("=").append(item.getValue()).append("&");
                    }
                    // In this case the url field is overwritten with the UTF-8 Base64 of the whole
                    // query URL, and body is not written.
                    object.put("url", Base64Utils.encode(stringBuilder.substring(0, stringBuilder.length() - 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
        }
        return object;
    }

    private boolean isGet() {
        // This is a case-sensitive match against the exact string GET.
        return getMethod().equals("GET");
    }
}
