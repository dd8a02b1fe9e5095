/*
 * Background task that, while holding the renderer's lock, paginates and caches one loaded chapter
 * and records its page count and style through the renderer's text loader. doInBackground returns
 * the count, and onPostExecute hands it to notifyResult on the UI thread, which reports it to the
 * listener unless the renderer has been released.
 */
package com.netease.commonreader.page;

import android.os.AsyncTask;

import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.ReadingState;

@SuppressWarnings("rawtypes")
class ChapterLoadTask extends AsyncTask {
    final PageRenderer.ChapterLoadListener loader;
    final String chapterId;

    ChapterLoadTask(PageRenderer.ChapterLoadListener loader, String chapterId) {
        this.loader = loader;
        this.chapterId = chapterId;
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // Locking on the renderer keeps this pagination from running at the same time as any other
        // code that locks the same renderer.
        synchronized (loader.renderer) { return parseChapter((Chapter[]) objArr); }
    }

    @Override
    protected void onPostExecute(Object num) {
        notifyResult((Integer) num);
    }

    /**
     * Only the first argument is used. A null chapter still records a ReadingState with page count
     * 0. On an exception, the count reached so far is returned.
     */
    protected Integer parseChapter(Chapter... pages) {
        int markCount = 0;
        try {
            Chapter page = pages[0];
            if (page != null) {
                // Pagination runs before caching and before the mark count is read, and that mark
                // count is reported as the page count.
                loader.renderer.paginate(page);
                loader.renderer.cachePage(page);
                markCount = page.getMarkCount();
            }
            // Without a text loader the count is still returned and reported, but it is not
            // recorded.
            if (loader.renderer.textLoader != null) {
                ReadingState readingState = new ReadingState();
                readingState.setChapterId(this.chapterId);
                readingState.setPageCount(markCount);
                readingState.setStyle(loader.renderer.fontCache.copy());
                loader.renderer.textLoader.addPageCount(readingState);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return markCount;
    }

    protected void notifyResult(Integer num) {
        // This is checked after the background work, so a renderer released in the meantime gets
        // no callback.
        if (!loader.renderer.released && loader.listener != null) {
            loader.listener.onResult(this.chapterId, num, false);
        }

    }
}
