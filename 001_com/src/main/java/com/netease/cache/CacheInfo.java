package com.netease.cache;

/**
 * What a disk cache reports to its listeners: entry count and byte size, its folder and the cache.
 */
public class CacheInfo {
	public int count;
	public long size;
	public String path;
	public DiskCache cache;
}
