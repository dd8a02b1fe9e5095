/*
 * Process-wide holder of one MemoryCookieJar, shared by every user of getCookieJar and emptied
 * through clearCookies.
 */
package com.netease.http.global;

import com.netease.http.cache2.MemoryCookieJar;

public class CookieManager2 {

    private static MemoryCookieJar cookieJar = new MemoryCookieJar();

    public static MemoryCookieJar getCookieJar() {
        return cookieJar;
    }

    public static void clearCookies() {
        cookieJar.clear();
    }
}
