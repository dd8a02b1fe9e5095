/*
 * Background task that records a cache access. Built for a disk file, it only sets that file's
 * last access time; built for a cache entry, it also updates the entry's database row through
 * CacheDao.
 */
package com.netease.http.cache.task;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheDao;
import com.netease.http.cache.CacheEntry;
import com.netease.http.task.BaseTask;

/**
 * 更新缓存的访问时间
 */
public class CacheTouchTask extends BaseTask {

    String url;
    CacheEntry entry;
    com.netease.cache.CacheEntry file;

    protected CacheTouchTask(final String url, final CacheEntry entry) {
        super(-257);
        this.entry = entry;
        this.url = url;
    }

    protected CacheTouchTask(final String url, final com.netease.cache.CacheEntry file) {
        super(-257);
        this.url = url;
        this.file = file;
    }

    public static BaseTask createForEntry(final String url, final CacheEntry entry) {
        return new CacheTouchTask(url, entry);
    }

    public static BaseTask createForFile(final String url, final com.netease.cache.CacheEntry file) {
        return new CacheTouchTask(url, file);
    }

    @Override
    public void execute() {
        // The file form takes precedence; the entry constructor leaves file null, so only one
        // branch runs per task.
        if (file != null) {
            if (file != null && file.exists()) {
                file.setLastAccessTime(System.currentTimeMillis());
            }
            return;
        }
        if (entry != null) {
            final com.netease.cache.CacheEntry cacheFile = entry.getFile();
            // A missing body file leaves both the access time and the database row untouched.
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.setLastAccessTime(System.currentTimeMillis());
                CacheDao.updateEntry(AppContext.getContext(), url, entry);
            }
        }
    }

}
