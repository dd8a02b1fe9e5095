/*
 * Receives the executor's callbacks for chapter downloads that ChapterDownloadService submitted,
 * and closes each one out. It looks up the entry by task serial in activeTasks and removes it
 * there and from activeQueue. It then posts message 801 through DataRepository for a result, or
 * 802 for a status report, which it also logs.
 */
package com.netease.snailread.downloader;

import com.netease.http.task.TaskListener;
import com.netease.common.Logger;
import com.netease.snailread.callback.DataRepository;

/**
 * Ends tracking of a download when the executor reports back on it, using the serial as the key from
 * submitTask.
 */
class ChapterDownloadListener implements TaskListener
{
    final ChapterDownloadService service;

    ChapterDownloadListener (ChapterDownloadService service) {
        this.service = service;
    }

    @Override
    public void onResult(int code, int type, int serial, Object object)
    {
        // Only callbacks of type 131 whose serial is still in activeTasks are handled; every other
        // callback is ignored.
        if (type == 131) {
            if (service.activeTasks != null
                    && service.activeTasks.containsKey(serial)) {
                ChapterEntry entry = service.activeTasks.remove(serial);
                if (entry != null) {
                    // Removing it from the bounded activeQueue frees a slot, so the worker
                    // thread's blocked put can continue with the next chapter.
                    service.activeQueue.remove(entry);
                }

                DataRepository.getInstance().postMessage(801, entry);
            }
        }
    }

    @Override
    public void onStatus(int code, int type, int serial, Object object)
    {
        if (type == 131) {
            if (service.activeTasks != null
                    && service.activeTasks.containsKey(serial)) {
                ChapterEntry entry = service.activeTasks.remove(serial);
                if (entry != null) {
                    service.activeQueue.remove(entry);
                }

                DataRepository.getInstance().postMessage(802, entry);
                Logger.e("ChapterDownloadService", "单个章节下载错误: " + (entry != null ? entry.getBookId() + " : " + entry.getChapterId() : ""));
            }
        }
    }
}
