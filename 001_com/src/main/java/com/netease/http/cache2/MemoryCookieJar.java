package com.netease.http.cache2;

import android.text.TextUtils;

import e.q;
import e.r;
import e.z;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryCookieJar implements r {

    private final Map<String, List<q>> cookieStore = new HashMap<>();

    @Override
    public synchronized void a(z url, List<q> cookies) {//向内存中添加cookies
        if (url != null && cookies != null) {
            List<q> existingList = cookieStore.get(url.f());
            if (existingList != null) {
                // 遍历list, 移除与新cookie重复的旧cookie
                List<q> removeList = new ArrayList<q>();
                for (q newCookie : cookies) {
                    for (q oldCookie : existingList) {
                        if (newCookie.a().equals(oldCookie.a())) {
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
    public synchronized List<q> a(z url) {//从内存取出cookies
        if (url == null) {
            return new ArrayList<>();
        }

        //其实就是从HashMap中取出cookies
        String host = url.f();
        if (TextUtils.isEmpty(host)) {
            return new ArrayList<>();
        }
        List<q> cookiesList = cookieStore.get(host);

        if (cookiesList == null) {
            cookiesList = new ArrayList<>();
            cookieStore.put(url.f(), cookiesList);
        }

        return cookiesList;
    }

    public synchronized void clear() {
        cookieStore.clear();
    }
}
