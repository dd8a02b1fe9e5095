/*
 * Looks up chapter entries in a ChapterIndex's chapter list by position, by uri, or relative to a
 * current position, and counts them. Lookups return null when the list is null or the index is out
 * of range. getChapterAt and findChapterById read the source without a null check, so setSource
 * must be called first; the previous and next lookups catch exceptions and return null instead.
 */
package com.netease.commonreader.page;

import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.layout.ChapterIndex;

import java.util.Iterator;
import java.util.List;

/**
 * 章节管理
 */
public class ChapterNavigator {

    private ChapterIndex source;

    public void setSource(ChapterIndex source) {
        this.source = source;
    }

    /**
     * 通过位置（第0章-）获取章节信息
     */
    public ChapterEntry getChapterAt(int i) {
        List<ChapterEntry> children = source.getChapters();
        if (children == null || i < 0 || i >= children.size()) {
            return null;
        }
        return children.get(i);
    }

    /**
     * 根据章节ID获得章节
     */
    public ChapterEntry findChapterById(String uri) {
        ChapterEntry chapter = null;
        List<ChapterEntry> children = source.getChapters();
        if (children == null) {
            return null;
        }
        for (ChapterEntry n : children) {
            // Matching ignores case, and the first match wins; a null uri argument matches
            // nothing, so null is returned.
            if (n.uri.equalsIgnoreCase(uri)) {
                chapter = n;
                break;
            }
        }
        return chapter;
    }

    public ChapterEntry getPreviousChapter(int current) {
        ChapterEntry chapter = null;
        try {
            List<ChapterEntry> children = source.getChapters();
            // Example: current 0 becomes -1, so the first chapter has no previous one and null is
            // returned.
            current -= 1;
            if (children == null || current < 0 || current >= children.size()) {
                return null;
            }
            chapter = children.get(current);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chapter;

    }

    public ChapterEntry getNextChapter(int current) {
        ChapterEntry chapter = null;
        try {
            List<ChapterEntry> children = source.getChapters();
            // Example: with 5 chapters, current 4 becomes 5, which is out of range, so the last
            // chapter has no next one.
            current += 1;
            if (children == null || current < 0 || current >= children.size()) {
                return null;
            }
            chapter = children.get(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapter;
    }

    public int getChapterCount() {
        // getChapters is called twice here; a null source or a null list counts as 0.
        return (source == null || source.getChapters() == null) ? 0 : source.getChapters().size();
    }
}
