/*
 * Keeps files in one image cache directory, read from CacheManager when the class loads. Each file
 * is named tag + '_' + name. Saving under a tag first deletes every file whose name starts with
 * that tag, and then copies between the named file and the source.
 */
package com.netease.imagecache;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.util.FileUtil2;

import java.io.File;

public class DiskCache {
    private static String cacheDir = CacheManager.getImageCachePath();

    private static String buildFileName(String name, String tag) {
        StringBuffer fileName = new StringBuffer();
        fileName.append(tag).append('_').append(name);
        return fileName.toString();
    }

    /**
     * The cacheDir parameter is used as the tag, not as a directory; the files live in the static
     * directory. For example, url "a.jpg" with tag "cover" maps to "cover_a.jpg". A null tag gives
     * null.
     */
    public static File getCacheFile(String url, String cacheDir) {
        File result = null;
        if (cacheDir != null) {
            result = new File(DiskCache.cacheDir, buildFileName(url, cacheDir));
        }
        return result;
    }

    public static void saveFile(String src, String fileName, String bizTag) {
        if (bizTag != null) {
            try {
                File parent = new File(cacheDir);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                File file = new File(cacheDir, buildFileName(fileName, bizTag));
                // This runs before the copy and also removes any file already at the target name.
                deleteByPrefix(bizTag);
                FileUtil2.copyFile(file, new File(src));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteByPrefix(String bizTag) {
        if (bizTag != null) {
            try {
                File cache = new File(cacheDir);
                if (cache.exists()) {
                    String list[] = cache.list();
                    if (list != null) {
                        int length = list.length;
                        for (int i = 0; i < length; i++) {
                            String name = list[i];
                            // This is a plain prefix match, so tag "cover" also deletes names such
                            // as "covers_x".
                            if (name.startsWith(bizTag)) {
                                File file = new File(cacheDir, name);
                                file.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
