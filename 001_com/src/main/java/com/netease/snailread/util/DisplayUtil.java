package com.netease.snailread.util;

/**
 * Size conversion and click filtering under the name the reader uses; see JsonUtils.
 */
public class DisplayUtil extends JsonUtils {
}
