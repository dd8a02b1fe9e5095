/*
 * Passes a chapter result straight to ChapterLoader.onPageLoaded, with no generation check.
 */
package com.netease.commonreader.cache;

import com.netease.commonreader.ProgressListener;

class ReloadCallback implements ProgressListener {
    final ChapterLoader owner;

    ReloadCallback(ChapterLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String chapterId, int pageCount, boolean downloading) {
        owner.onPageLoaded(chapterId, pageCount);
    }
}
