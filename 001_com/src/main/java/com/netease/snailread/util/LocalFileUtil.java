package com.netease.snailread.util;

/**
 * File helpers under the name the editors use; see FileUtil2.
 */
public class LocalFileUtil extends FileUtil2 {
}
