package com.netease.commonreader.core.layout;

/**
 * One entry of a book's table of contents, as the chapter index hands it to the page renderer.
 * uri is the chapter's id (the key under which its content is loaded and cached), index its
 * 0-based place in the book, group the name its page count is kept under, label an optional
 * heading drawn on its pages.
 */
public class ChapterEntry {
    public String uri;
    public int index;
    public String title;
    public String label;
    public String group;

    public ChapterEntry() {
    }

    public ChapterEntry(String uri, int index, String title) {
        this.uri = uri;
        this.index = index;
        this.title = title;
        this.group = uri;
    }
}
