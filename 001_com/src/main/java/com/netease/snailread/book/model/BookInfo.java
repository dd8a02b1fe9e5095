/*
 * Book metadata holder: source, id, a single author string and an author list, plus the chapter
 * and extra-chapter lists that BookDetail.setBookInfo picks up. Lists are stored as given rather
 * than copied, so changes to them show through to holders of the same list.
 */
package com.netease.snailread.book.model;

import java.util.ArrayList;
import java.util.List;

public class BookInfo {

    private String source;
    private String bookId;
    private String author;
    private List<String> authors;

    private int count = 0;
    private List<BookChapter> chapters = null;

    private List<BookChapter> extraChapters = null;

    private int position = 0;

    private int startIndex = -1;
    private int endIndex = -1;

    public BookInfo() {

    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * The list is created on the first add, so getAuthors returns null until then; nulls and
     * repeats are appended as given.
     */
    public void addAuthor(String author) {
        if (this.authors == null) {
            this.authors = new ArrayList<>();
        }
        this.authors.add(author);
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setChapters(List<BookChapter> chapters) {
        this.chapters = chapters;
    }

    public List<BookChapter> getChapters() {
        return chapters;
    }

    public List<BookChapter> getExtraChapters() {
        return extraChapters;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
