package com.netease.commonreader.layout;

import com.netease.commonreader.core.layout.ChapterEntry;

import java.util.List;

/**
 * A book's table of contents: the chapters in reading order. The page renderer, the chapter
 * navigator and the download tracker read it through setSource.
 */
public class ChapterIndex {
    private List<ChapterEntry> chapters;

    public ChapterIndex() {
    }

    public ChapterIndex(List<ChapterEntry> chapters) {
        this.chapters = chapters;
    }

    public List<ChapterEntry> getChapters() {
        return chapters;
    }

    public void setChapters(List<ChapterEntry> chapters) {
        this.chapters = chapters;
    }
}
