package com.netease.commonreader.core.layout;

/**
 * The place a book is opened at: the chapter id, and the paragraph and element within it.
 */
public class BookProgress {
    private String chapterId;
    private int paragraphIndex;
    private int elementIndex;

    public BookProgress(String chapterId, int paragraphIndex, int elementIndex) {
        this.chapterId = chapterId;
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }
}
