package com.netease.snailread.book.model;

/**
 * A chapter of a book as the reader pages through it: where it stands in the catalog and whether
 * its file is on the device and current.
 */
public class BookPageInfo {
    public String bookId;
    public String chapterId;
    public int chapterIndex;
    public String title;
    /** The chapter's file on the device. */
    public String path;
    /** The key of the chapter's content on the server; empty before the cipher is known. */
    public String checksum;
    public long version;
    /** The file has been downloaded. */
    public boolean cached;
    /** The server has newer content than the file. */
    public boolean expired;
}
