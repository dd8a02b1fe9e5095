package com.netease.snailread.image;

import com.netease.http.cache.CacheManager;

/**
 * Where the image library keeps its disk cache.
 */
public class ImageConfig {
    public static String cacheDir = CacheManager.getImageCachePath();
}
