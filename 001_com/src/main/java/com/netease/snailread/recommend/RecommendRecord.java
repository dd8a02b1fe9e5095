package com.netease.snailread.recommend;

/**
 * Row read back from PageCacheDao; RecommendHelper parses its json and skips records whose json is
 * null.
 */
public class RecommendRecord {
    public long timestamp;
    public int type;
    public String label;
    public String json;
}
