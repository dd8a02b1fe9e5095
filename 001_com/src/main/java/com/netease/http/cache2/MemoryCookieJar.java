/*
 * Keeps cookies in memory, keyed by host, for an OkHttp client. loadForRequest creates an empty
 * list for a host the first time it is asked. saveFromResponse only merges into a list that
 * already exists, so a host's cookies are stored only after a request to it has loaded first.
 * Every method is synchronized on the jar, and that lock guards the shared map.
 */
package com.netease.http.cache2;

import android.text.TextUtils;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryCookieJar implements CookieJar {

    /**
     * Maps each host to a mutable cookie list; loadForRequest returns copies, so callers never
     * hold these lists.
     */
    private final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {//向内存中添加cookies
        if (url != null && cookies != null) {
            List<Cookie> existingList = cookieStore.get(url.host());
            if (existingList != null) {
                // 遍历list, 移除与新cookie重复的旧cookie
                List<Cookie> removeList = new ArrayList<Cookie>();
                // A new cookie replaces every stored cookie with the same name, whatever its
                // domain or path; e.g. a new "sid" drops all old "sid" entries before the new list
                // is appended.
                for (Cookie newCookie : cookies) {
                    for (Cookie oldCookie : existingList) {
                        if (newCookie.name().equals(oldCookie.name())) {
                            removeList.add(oldCookie);
                        }
                    }
                }
                if (removeList.size() > 0) {
                    existingList.removeAll(removeList);
                }
                existingList.addAll(cookies);
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {//从内存取出cookies
        if (url == null) {
            return new ArrayList<>();
        }

        //其实就是从HashMap中取出cookies
        String host = url.host();
        if (TextUtils.isEmpty(host)) {
            return new ArrayList<>();
        }
        List<Cookie> cookiesList = cookieStore.get(host);

        if (cookiesList == null) {
            cookiesList = new ArrayList<>();
            cookieStore.put(url.host(), cookiesList);
        }

        return new ArrayList<>(cookiesList);
    }

    public synchronized void clear() {
        cookieStore.clear();
    }
}
