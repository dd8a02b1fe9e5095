package com.netease.snailread.util;

/**
 * File helpers under the name the downloads use; see FileUtil2.
 */
public class FileUtils extends FileUtil2 {

    /** Makes the folder (and its parents) when it is not there yet. */
    public static boolean ensureDirectory(String path) {
        return ensureDir(toFile(path));
    }
}
