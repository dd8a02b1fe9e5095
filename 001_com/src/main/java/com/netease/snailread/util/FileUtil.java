package com.netease.snailread.util;

import com.netease.http.cache.CacheManager;

/**
 * File helpers for the reader; see FileUtil2.
 */
public class FileUtil extends FileUtil2 {

    /** "a/b/c.txt" gives "txt". */
    public static String getExtensionName(String path) {
        return getFileExtension(path);
    }

    /**
     * The folder where the chapters of a book opened from a file are cut and kept: under the
     * app's cache folder, named by the hash of the book file's path.
     */
    public static String getCachePath(String bookFilePath) {
        return CacheManager.getCacheFolderPath() + CryptoUtils2.hash(bookFilePath) + "/";
    }
}
