package com.netease.snailread.book.var;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookPageInfo;
import com.netease.snailread.book.model.BookState;

/**
 * The reading screen's view of the stored books: a book's state, the books on the desk, and its
 * chapters as page infos.
 */
public class BookStateStore {

    public static BookState getBookState(String bookId) {
        return BookFacade.getLocalState(bookId);
    }

    /** The books on the desk, most recently updated first. */
    public static BookState[] getDeskBooks() {
        return BookFacade.getRecentStates();
    }

    /** Null when the chapter is not in the stored catalog. */
    public static BookPageInfo getPageInfo(String bookId, String chapterId) {
        return toPageInfo(bookId, BookFacade.getBook(bookId, chapterId));
    }

    /** Count chapters from offset in catalog order; null when none are stored. */
    public static BookPageInfo[] getPageInfos(String bookId, int offset, int count) {
        BookCatalog[] catalogs = BookFacade.getCatalogRange(bookId, offset, count);
        if (catalogs == null) {
            return null;
        }
        BookPageInfo[] infos = new BookPageInfo[catalogs.length];
        for (int i = 0; i < catalogs.length; i++) {
            infos[i] = toPageInfo(bookId, catalogs[i]);
        }
        return infos;
    }

    private static BookPageInfo toPageInfo(String bookId, BookCatalog catalog) {
        if (catalog == null) {
            return null;
        }
        BookPageInfo info = new BookPageInfo();
        info.bookId = bookId;
        info.chapterId = catalog.chapterId;
        info.chapterIndex = catalog.index;
        info.title = catalog.title;
        info.path = CacheManager.getBookContainerFile(bookId, catalog.chapterId);
        info.checksum = catalog.contentKey;
        info.cached = catalog.downloaded && BookUtils.isChapterCached(bookId, catalog.chapterId);
        info.expired = catalog.needUpdateContent;
        return info;
    }
}
