package com.netease.snailread.recommend;

/**
 * Exposes an object as three strings: a key, a label and content.
 */
public interface RecommendKeyed {
    String getKey();
    String getLabel();
    String getContent();
}
