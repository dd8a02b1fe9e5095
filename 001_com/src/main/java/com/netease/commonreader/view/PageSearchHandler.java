/*
 * Chapter callback that reacts only to events for the chapter the BookPageView is currently
 * showing, starting a background LoadChapterTask for it. Loaded content is handed to the task
 * along with false, while a status update starts a task with true and no chapter.
 */
package com.netease.commonreader.view;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.layout.Chapter;

class PageSearchHandler implements ChapterCallback {
    
    final BookPageView pageView;
    
    PageSearchHandler(BookPageView pageView) {
        this.pageView = pageView;
    }
    
    @Override
    public void onContentLoaded(String chapterId, Chapter chapter) {
        // Events with a null or empty id, or for any chapter other than currentChapterId, are
        // ignored. For example, content for chapter B arriving while A is shown is dropped.
        if (!TextUtils.isEmpty(chapterId) && pageView.currentChapterId.equals(chapterId)) {
            // From Honeycomb on, execute() runs AsyncTasks one after another, so the thread pool
            // executor is requested explicitly to let this load run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pageView.new LoadChapterTask(false, chapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                pageView.new LoadChapterTask(false, chapter).execute();
            }
        }
    }

    @Override
    public void onLoadStatus(String chapterId, int state) {
        // The state value is not examined; any status for the current chapter starts a reload.
        if (!TextUtils.isEmpty(chapterId) && pageView.currentChapterId.equals(chapterId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pageView.new LoadChapterTask(true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                pageView.new LoadChapterTask(true, null).execute();
            }
        }
    }
    
}
