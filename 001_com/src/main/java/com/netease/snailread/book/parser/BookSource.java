/*
 * Contract for a book source: open loads a book from a path, after which callers query the
 * BookInfo, look up chapters by id, prepare or normalize them and parse one into a layout Chapter,
 * and release frees whatever open acquired.
 */
package com.netease.snailread.book.parser;

import com.netease.commonreader.layout.Chapter;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookInfo;

public interface BookSource {
    boolean open(String bookPath, String displayName, String linkPath, boolean cache, boolean force);
    void release();
    BookInfo getBook();
    int getChapterCount();
    BookChapter prepareChapter(BookChapter chapter, Object... args);
    BookChapter findChapter(String chapterId);
    BookChapter normalizeChapter(BookChapter chapter);
    String resolveHref(String basePath, String href);
    BookChapter findCatalogChapter(String chapterId);
    Chapter parseChapter(BookChapter chapter);
}
