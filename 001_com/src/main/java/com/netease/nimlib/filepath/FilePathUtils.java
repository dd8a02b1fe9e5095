/*
 * Maps a key and a PathType to a file path through the PathProvider singleton. resolvePath and
 * resolveDefaultPath also create any missing parent folders, but resolveCustomPath returns the
 * provider's custom path as is.
 */
package com.netease.nimlib.filepath;

import android.text.TextUtils;

import java.io.File;

public final class FilePathUtils {

    public static String resolvePath(String key, PathType type) {
        return resolvePathCreatingParent(key, type);
    }

    public static String resolveCustomPath(String key, PathType type) {
        return PathProvider.getInstance().resolveCustomPath(key, type);
    }

    public static String resolveDefaultPath(String key, PathType type) {
        return resolvePathCreatingParent(key, type);
    }

    /**
     * 会先创建父文件夹，可认为是创建文件所需要的路径，但不会主动创建文件
     */
    private static String resolvePathCreatingParent(String key, PathType type) {
        String path = PathProvider.getInstance().resolvePath(key, type);
        // A null or empty path returns null without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        File parentFile = file.getParentFile();
        // A path with no parent, such as a bare file name, skips folder creation.
        if (null != parentFile && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        return path;
    }
}
