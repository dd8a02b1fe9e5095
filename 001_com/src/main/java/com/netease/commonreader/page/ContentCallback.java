/*
 * Chapter callback that drives a PageRenderer. Loaded content starts one pagination task per
 * chapter uri. Missing content may set the chapter's type and reset the reading location. Each
 * status report starts a page-switch task. Both callbacks do nothing once the renderer is
 * released, and exceptions from content handling are printed and dropped.
 */
package com.netease.commonreader.page;

import android.text.TextUtils;

import com.netease.commonreader.ChapterCallback;
import com.netease.commonreader.R;
import com.netease.commonreader.cache.AppContextHolder;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.log.ReaderLog;

class ContentCallback implements ChapterCallback {
    final PageRenderer factory;

    ContentCallback(PageRenderer pageFactory) {
        this.factory = pageFactory;
    }

    @Override
    public void onContentLoaded(String uri, Chapter content) {
        if (!factory.released) {

            try {
                if (TextUtils.isEmpty(uri)) {
                    ReaderLog.debug("NEBookPageFactory", AppContextHolder.getAppContext().getString(R.string.log_get_book_content_chapter_id_is_null));
                } else if (content == null) {
                    ReaderLog.debug("NEBookPageFactory", AppContextHolder.getAppContext().getString(R.string.log_get_book_content_is_null_and_chapter_id_is) + uri);
                    String title = factory.getChapterTitle();
                    // On a match with the chapter title, the chapter is given type -1001 and the
                    // load listener is asked to refresh.
                    if (uri.equals(title)) {
                        factory.updateChapterType(uri, -1001);
                        factory.loadListener.onRefresh();
                    }
                    // Only missing content for the chapter that is currently open resets the
                    // reading location.
                    if (factory.chapterId != null && factory.chapterId.equals(uri)) {
                        factory.resetLocation();
                    }
                } else {
                    // chapterPages records the tasks started: each task is stored right after it
                    // starts, so a later delivery for the same uri starts no second task.
                    if (!factory.chapterPages.containsKey(uri)) {
                        PageRenderer.ChapterLoadTask task = factory.new ChapterLoadTask(uri, content);
                        task.execute();
                        factory.chapterPages.put(uri, task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadStatus(String uri, int status) {
        if (!factory.released) {
            // Each status report starts its own task, with no check for duplicates like the one
            // for content.
            PageRenderer.PageSwitchTask task = factory.new PageSwitchTask(uri, status);
            task.execute();
        }
    }
}
