/*
 * Handles one chapter's result for the load generation it was created with, and ignores the result
 * once a newer load has started.
 */
package com.netease.commonreader.cache;

import com.netease.commonreader.ProgressListener;

class GenerationCallback implements ProgressListener {
    final ChapterLoader owner;
    final int generation;

    GenerationCallback(ChapterLoader owner, int generation) {
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public void onResult(String chapterId, int pageCount, boolean downloading) {
        if (generation == owner.generation) {
            owner.tracker.markLoaded(chapterId, pageCount);
            // deferName has to follow markLoaded, because markLoaded removes the name from the
            // deferred queue.
            if (downloading) owner.tracker.deferName(chapterId);
            // loop!!!
            if (owner.tracker.hasPending()) {
                owner.loadNextPending(generation);
            } else {
                owner.notifyState();
            }
        }
    }
}
