package com.netease.commonreader.cache;

import android.content.Context;
import android.text.TextUtils;

import com.netease.commonreader.page.PageView;

/**
 * Loads the chapters in index.
 */
public class ChapterLoader {
    private Context context;
    private PageView pageView;
    /**
     * Package-visible so the callbacks can check generation and update the tracker.
     */
    DownloadTracker tracker;
    /**
     * Incremented by every load; callbacks that carry an older value are ignored.
     */
    int generation = 0;
    private LoadStateListener listener;

    public ChapterLoader(Context context, PageView pageView) {
        this.context = context;
        this.pageView = pageView;
        initTracker();
    }

    private void initTracker() {
        tracker = new DownloadTracker();
        // The same tracker instance is handed to pageView; load resets it in place and never
        // replaces it.
        pageView.setDownloadTracker(tracker);
    }

    public void setListener(LoadStateListener listener) {
        this.listener = listener;
    }

    /**
     * load all cached chapter instances in a new region
     * @return token for looping loadNextPending
     */
    public int load() {
        return load(false);
    }

    /**
     * load all cached chapter instances in a new region
     * @param sourceLazy true for not updating ChapterIndex
     * @return token for looping loadNextPending
     */
    public int load(boolean sourceLazy) {
        generation++;

        if (listener != null)
            listener.onLoadStarted();

        // setSource reloads once more. With sourceLazy, the previous source is reread instead.
        tracker.reload();
        if (!sourceLazy) tracker.applyResults(pageView.getPageCounts());

        loadNextPending(generation);

        return generation;
    }

    /**
     * load specific chapter instances in cached list
     * @param chapter the group name of the wanted chapter
     */
    public void loadChapter(String chapter) {
        if (!TextUtils.isEmpty(chapter)) {
            pageView.loadChapter(chapter, new ReloadCallback(this));
        }
    }

    /**
     * Writes the new count over any stored one, then reports readiness.
     */
    public void onPageLoaded(String chapter, int pageCount) {
        tracker.recordPages(chapter, pageCount, true);
        if (listener != null) {
            if (tracker.isComplete())
                listener.onPagesReady();
            else
                listener.onLoadFinished();
        }
    }

    /**
     * Starts the next pending chapter, but only for the current generation. With none pending,
     * offsets are recomputed and the listener is notified.
     */
    void loadNextPending(int generation) {
        if (generation == this.generation) {
            String name = tracker.peekPending();
            if (!TextUtils.isEmpty(name)) {
                pageView.loadChapter(name, new GenerationCallback(this, generation));
            } else {
                notifyState();
            }
        }
    }

    /**
     * Offsets are recomputed before listeners run, so listeners see current page positions.
     */
    final void notifyState() {
        tracker.recomputeOffsets();
        if (listener != null) {
            if (tracker.isComplete()) {
                listener.onPagesReady();
            } else {
                listener.onLoadFinished();
            }
        }
    }
}
