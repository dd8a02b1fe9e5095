package com.netease.snailread.util;

/**
 * File helpers under the name the editors use; see FileUtil2.
 */
public class LocalFileUtil extends FileUtil2 {

    public static boolean exists(String path) {
        return pathExists(path);
    }

    /** "a/b/c.jpg" gives "c". */
    public static String getNameWithoutExtension(String path) {
        return getFileBaseName(getFileName(path));
    }
}
