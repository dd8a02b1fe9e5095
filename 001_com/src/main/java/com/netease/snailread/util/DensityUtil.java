package com.netease.snailread.util;

/**
 * Size conversion under the name some screens use; see JsonUtils.dip2px.
 */
public class DensityUtil extends JsonUtils {
}
