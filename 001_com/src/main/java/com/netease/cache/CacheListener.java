/*
 * Callback through which DiskCache reports its current count, size and path.
 */
package com.netease.cache;

public interface CacheListener {
    void onCacheUpdated(CacheInfo cacheInfo);
}
