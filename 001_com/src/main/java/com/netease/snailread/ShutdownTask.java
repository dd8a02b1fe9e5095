/*
 * Releases the app's services and caches in sequence when run, and restartApp runs it on a
 * background thread. It logs the user out of the messaging and local sessions, stops request
 * handling, the proxy and caches, and prunes old read-duration records. The log writer is closed
 * last.
 */
package com.netease.snailread;

import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapCache;
import com.netease.log.LogWriter;
import com.netease.loginapi.URSdk;
import com.netease.http.proxy.ProxyManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.snailread.database.ReadDurationDao;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.RequestManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.wm.sharekit.ShareKit;

class ShutdownTask implements Runnable {
    @Override
    public void run() {
        ShareKit.release();
        NIMClient.getService(AuthService.class).logout();

        CacheManager.resetCaches();

        RequestManager.getInstance().shutdown();
        UserSession.getInstance().logout();
        ReadTimeManager.getInstance().release();

        ReadDurationDao.deleteBefore(DateFormatUtil.getTodayStartMillis()); // 清理数据库中耗时久远的记录

        BitmapCache.getInstance().release();

        ProxyManager.getInstance(SrApp.instance).stop();

        // Fully qualified because a different RequestManager is imported above; both of them are
        // shut down.
        com.netease.request.RequestManager.destroy();

        ToastUtils.release();
        URSdk.quit();

        LogWriter.close();
    }
}
