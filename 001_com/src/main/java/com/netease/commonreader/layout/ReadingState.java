package com.netease.commonreader.layout;

public class ReadingState {
    /**
     * The style is kept by reference, so later changes to that ReaderStyle show here.
     * ReaderStyle.copy gives a snapshot instead.
     */
    private ReaderStyle style;
    private String chapterName;
    private String bookName;
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public ReaderStyle getStyle() {
        return style;
    }

    public void setStyle(ReaderStyle style) {
        this.style = style;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
