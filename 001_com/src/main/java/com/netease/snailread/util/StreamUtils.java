package com.netease.snailread.util;

/**
 * Stream reading; see ScreenUtils.readStream.
 */
public class StreamUtils extends ScreenUtils {
}
