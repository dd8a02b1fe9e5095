package com.netease.snailread.entity;

/**
 * Where the reader stands in a book at a moment: sent to the server as the reading progress, and
 * read back to offer jumping to the place last read on another device.
 */
public class ReadingRecord {
    /** When the record was taken, in milliseconds. */
    public long time;
    public String bookId;
    /** The table-of-contents chapter; "0" or empty means no chapter is known. */
    public String chapterId;
    /** Position in the chapter, 0..1. */
    public float chapterPercent;
    /** Position in the whole book, 0..1. */
    public float bookPercent;
}
