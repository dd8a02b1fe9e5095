/*
 * Runs in one of two modes selected by the type code. Type 2 wipes the Glide disk cache, WebView
 * cookies and three cache folders, and resets two database tables. It then posts whether the file
 * and table step worked. Type 5 only adds up the sizes of the same three folders and posts the
 * total in bytes as returned by FileUtil2. Both modes build their folder list from cachePaths, so
 * adding a folder there affects both clearing and measuring.
 */
package com.netease.snailread.request2;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bumptech.glide.Glide;
import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.http.task.BaseTask;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.database.BookCatalogDao;
import com.netease.snailread.database.PageCountDao;
import com.netease.snailread.util.FileUtil2;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ClearCacheTransaction extends BaseTask {

    protected ClearCacheTransaction(int type) {
        super(type);
    }

    public static ClearCacheTransaction clearCache() {
        return new ClearCacheTransaction(2);
    }

    public static ClearCacheTransaction cacheSizeRequest() {
        return new ClearCacheTransaction(5);
    }

    @Override
    public void execute() {
        switch (getType()) {
            case 2: {
                try {
                    // Glide requires clearDiskCache to run off the main thread. A failure here is
                    // only printed, and clearing goes on to the cookies.
                    Glide.get(AppContext.get()).clearDiskCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // API 21 and above use the asynchronous removeAllCookies followed by flush to
                    // persist the change. Older versions must sync through CookieSyncManager
                    // around the removal calls.
                    if (Build.VERSION.SDK_INT >= 21) {
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    } else {
                        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppContext.get());
                        cookieSyncManager.startSync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        cookieSyncManager.stopSync();
                        cookieSyncManager.sync();
                    }
                } catch (Exception e) {
                    Logger.info("clearCookies", "清理webview cookie异常: " + e.getMessage());
                }
                // The posted boolean reflects only file deletion and the DAO resets; Glide and
                // cookie failures do not turn it false.
                boolean success = deleteCacheFiles(cachePaths());
                postResult(0, success);
            }
            break;
            case 5: {
                long size = measureCacheSize(cachePaths());
                postResult(0, size);
            }
            break;
        }
    }

    /**
     * The same three folders are measured by type 5 and deleted by type 2.
     */
    private List<String> cachePaths() {
        List<String> paths = new ArrayList<>();
        paths.add(CacheManager.getCacheFolderPath());
        paths.add(CacheManager.getBookCachePath());
        paths.add(CacheManager.getImageCachePath());
        return paths;
    }

    private long measureCacheSize(List<String> paths) {
        long size = 0L;
        if (null != paths && paths.size() > 0) {
            try {
                for (String path : paths) {
                    long temp = FileUtil2.sizeOfPath(path);
                    // Zero or negative sizes from FileUtil2 count as 0, so for example sizes 100,
                    // -1 and 50 sum to 150.
                    if (temp <= 0) {
                        temp = 0L;
                    }
                    size += temp;
                }
            } catch (Exception e) {
                Logger.error("ClearCacheTransaction", "获取缓存大小异常: " + e.getMessage());
            }
        }
        return size;
    }

    /**
     * Returns false for a null or empty list, and for any exception thrown during deletion or the
     * DAO resets.
     */
    private boolean deleteCacheFiles(List<String> paths) {
        boolean success = false;
        if (null != paths && paths.size() > 0) {
            try {
                for (String path : paths) {
                    JsonUtils.deleteFile(path);
                }
                // These resets run only after every path has been deleted without throwing; an
                // exception in deleteFile skips both.
                BookCatalogDao.resetDownloaded();
                PageCountDao.clearAll();
                success = true;
            } catch (Exception e) {
                Logger.error("ClearCacheTransaction", "清除缓存异常: " + e.getMessage());
                success = false;
            }
        }
        return success;
    }

}
