package com.netease.commonreader;

/**
 * Where the reader stands: the chapter (by id and 0-based index), the paragraph and element the
 * current page starts at, the progress through the book and through the chapter, both 0..1.
 * Nothing changes after construction.
 */
public class ReadingPosition {
    private final String chapterId;
    private final int chapterIndex;
    private final int paragraphIndex;
    private final int elementIndex;
    private final float progress;
    private final float pageProgress;

    public ReadingPosition(String chapterId, int chapterIndex, int paragraphIndex, int elementIndex,
                           float progress, float pageProgress) {
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        this.progress = progress;
        this.pageProgress = pageProgress;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public float getProgress() {
        return progress;
    }

    public float getPageProgress() {
        return pageProgress;
    }
}
