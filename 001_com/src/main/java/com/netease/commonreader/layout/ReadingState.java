/*
 * Mutable holder for book id, chapter id, page count and display style. getStyle returns the
 * stored ReaderStyle reference, so changes made through it affect this state.
 */
package com.netease.commonreader.layout;

public class ReadingState {
    private ReaderStyle style;
    private String bookId;
    private String chapterId;
    private int pageCount;

    public int getPageCount() {
        return pageCount;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public ReaderStyle getStyle() {
        return style;
    }

    public void setStyle(ReaderStyle style) {
        this.style = style;
    }

    public String getBookId() {
        return bookId;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
