/*
 * Background task that logs, through Logger.e, the result of
 * ScreenUtils.checkExternalStorage(true) and the cache root path, ignoring any exception.
 */
package com.netease.snailread.util;

import com.netease.common.Logger;
import com.netease.http.cache.CacheManager;

final class FileCheckTask implements Runnable {

    @Override
    public void run() {
        try {
            Logger.e("FileCheck", "测试存储路径及写入权限: " + ScreenUtils.checkExternalStorage(true));
            Logger.e("FileCheck", "应用存储根目录: " + CacheManager.getCacheRootPath());
        }catch (Exception e){
            // ignore
        }
    }
}
