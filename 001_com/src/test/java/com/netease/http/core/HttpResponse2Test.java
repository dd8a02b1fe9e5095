package com.netease.http.core;

import static org.junit.Assert.assertEquals;

import com.netease.http.cache.CacheEntry;

import org.junit.Test;

/**
 * Cache validity: a fresh cached answer needs no request, an expired one with Last-Modified is
 * revalidated, one without it (or no entry, or a cancelled one) is fetched anew; an answer already
 * on disk needs nothing.
 */
public class HttpResponse2Test {

    private static CacheEntry entry(long expires, String lastModified) {
        CacheEntry entry = new CacheEntry();
        entry.setExpires(expires);
        entry.setLastModified(lastModified);
        return entry;
    }

    @Test
    public void cacheStateFollowsExpiryAndValidators() {
        long now = System.currentTimeMillis();
        HttpResponse2 response = new HttpResponse2();
        assertEquals(2, response.getCacheState());

        response.setCacheEntry(entry(now + 60000, null));
        assertEquals(0, response.getCacheState());

        response.setCacheEntry(entry(now - 1000, "Wed, 16 Dec 2026 10:00:00 GMT"));
        assertEquals(1, response.getCacheState());

        response.setCacheEntry(entry(now - 1000, null));
        assertEquals(2, response.getCacheState());

        response.setNetResponse(new com.netease.cache.CacheEntry("/tmp/none"));
        assertEquals(0, response.getCacheState());
    }
}
