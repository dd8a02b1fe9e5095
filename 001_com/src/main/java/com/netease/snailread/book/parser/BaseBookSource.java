/*
 * Holds the state shared by book sources and the chapter lookups common to them. open records its
 * arguments, derives bookId through resolveHref, then hands off to the subclass's load, which is
 * expected to fill book. Every lookup reads book and its two chapter lists: findChapter,
 * getChapter and getChapterCount use the extra chapters, and findCatalogChapter uses the catalog
 * chapters. While book is null, every lookup returns null or 0, and the three chapter-processing
 * hooks return null unless a subclass overrides them.
 */
package com.netease.snailread.book.parser;

import com.netease.commonreader.layout.Chapter;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookInfo;

import java.util.Iterator;
import java.util.List;

public abstract class BaseBookSource implements BookSource {
    protected String bookPath;
    protected String title;
    protected String bookId;
    protected boolean useCache;
    protected boolean forceReload;
    /**
     * Stays null until load assigns it; every query method treats null as an empty book.
     */
    protected BookInfo book;
    /**
     * Filled in by a subclass's load when an unpacked folder for the book is found.
     */
    protected String extractDir;

    @Override
    public boolean open(String bookPath, String displayName, String linkPath, boolean cache, boolean forceReload) {
        this.bookPath = bookPath;
        this.title = displayName;
        this.useCache = cache;
        this.forceReload = forceReload;
        // bookId must be set before load runs, because load implementations may use it to build
        // the book model.
        this.bookId = resolveHref(bookPath, linkPath);
        return load();
    }

    protected abstract boolean load();

    @Override
    public BookChapter findChapter(String chapterId) {
        if (this.book == null) {
            return null;
        } else {
            // Searches the extra chapters, not the catalog list that findCatalogChapter scans.
            List<BookChapter> chapters = this.book.getExtraChapters();
            if (chapters != null) {
                Iterator iterator = chapters.iterator();

                while(iterator.hasNext()) {
                    BookChapter chapter = (BookChapter)iterator.next();
                    // Matching ignores case, so "CH1" finds "ch1", and the first match in list
                    // order wins; each listed chapter needs a non-null chapterId.
                    if (chapter.chapterId.equalsIgnoreCase(chapterId)) {
                        return chapter;
                    }
                }
            }

            return null;
        }
    }

    @Override
    public BookChapter findCatalogChapter(String chapterId) {
        if (this.book == null) {
            return null;
        } else {
            List<BookChapter> chapters = this.book.getChapters();
            if (chapters != null) {
                Iterator iterator = chapters.iterator();

                while(iterator.hasNext()) {
                    BookChapter chapter = (BookChapter)iterator.next();
                    if (chapter.chapterId.equalsIgnoreCase(chapterId)) {
                        return chapter;
                    }
                }
            }
            return null;
        }
    }

    public BookChapter getChapter(int seq) {
        if (this.book != null) {
            List<BookChapter> chapters = this.book.getExtraChapters();
            // Out-of-range positions give null rather than throwing: with three chapters, -1 and 3
            // both return null.
            if (chapters != null && seq >= 0 && seq < chapters.size()) {
                return chapters.get(seq);
            }
        }
        return null;
    }

    @Override
    public int getChapterCount() {
        // Counts the same extra-chapter list that getChapter indexes, so valid positions are 0 to
        // count-1.
        return this.book != null && this.book.getExtraChapters() != null ? this.book.getExtraChapters().size() : 0;
    }

    @Override
    public BookChapter prepareChapter(BookChapter chapter, Object... params) {
        return null;
    }

    @Override
    public BookChapter normalizeChapter(BookChapter chapter) {
        return null;
    }

    @Override
    public Chapter parseChapter(BookChapter chapter) {
        return null;
    }
}
