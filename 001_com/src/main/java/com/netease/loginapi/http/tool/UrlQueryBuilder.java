package com.netease.loginapi.http.tool;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;

import java.io.IOException;
import java.util.List;

/** Appends parameters to a URL as its query (after "?" or "&"). */
public class UrlQueryBuilder {
    public static String build(String url, List<NameValuePair> params) throws IOException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        String query = UrlEncodedFormEntity.format(params, "utf-8");
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }
}
