/*
 * Holds a decoded bitmap with its sample size, URL and cache entry.
 */
package com.netease.snailread.bitmap;

import android.graphics.Bitmap;
import com.netease.cache.CacheEntry;

public class LoadedImage {
	public Bitmap bitmap;
	public int sampleSize;
	public String url;
	public CacheEntry loader;
}
