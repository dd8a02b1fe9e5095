/*
 * Static entry points that read and write per-user book data: reading state, chapter catalogs and
 * bookmarks. Each method first reads the current session token from UserSession and passes it as
 * the first argument to BookDao, BookCatalogDao or BookMarkDBTable, so stored rows are scoped to
 * whoever is signed in at the moment of the call. Many writers return early on a null id or
 * argument, and the list-based ones do nothing or return 0 for an empty list. buildBookTree and
 * resolveChapter work only in memory, mapping each chapter to its nearest ancestor whose level
 * fits a depth limit.
 */
package com.netease.snailread.book.var;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.database.BookCatalogDao;
import com.netease.snailread.database.BookDao;
import com.netease.snailread.database.BookMarkDBTable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookFacade {

    /**
     * Returns the bookmarks of one book for the signed-in user; which rows count as active is
     * decided inside BookMarkDBTable.
     */
    public static BookMark[] getActiveBookMarks(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.getActiveBookMarks(token, bookId);
    }

    public static BookState getState(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookDao.getBook(token, bookId);
    }

    public static BookState getLocalState(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookDao.getCachedBook(token, bookId);
    }

    public static Map<String, BookState> getAllStates() {
        String token = UserSession.getInstance().getToken();
        return BookDao.getBookMap(token);
    }

    /**
     * A null id or state is ignored without any signal, so the caller cannot tell that nothing was
     * saved.
     */
    public static void saveState(String bookId, BookState state) {
        if (bookId == null || state == null) {
            return;
        }
        String token = UserSession.getInstance().getToken();
        BookDao.saveBook(token, bookId, state);
    }

    /**
     * Saves entries one at a time under each entry's own bookId, re-reading the token on every
     * call; each element must be non-null because book.bookId is read directly, and an element
     * with a null bookId is skipped by saveState.
     */
    public static void saveStates(List<BookState> states) {
        if (states == null || states.size() == 0) {
            return;
        }
        for (BookState book : states) {
            saveState(book.bookId, book);
        }
    }

    /**
     * Unlike saveStates, the whole list goes to the DAO in one call; returns the count from
     * BookDao.insertBooks, or 0 without touching the database for a null or empty list.
     */
    public static int insertStates(List<BookState> states) {
        if (states == null || states.size() == 0) {
            return 0;
        }
        String token = UserSession.getInstance().getToken();
        return BookDao.insertBooks(token, states);
    }

    /**
     * Batch counterpart of updateState; returns BookDao's count, or 0 for a null or empty list.
     */
    public static int updateStates(List<BookState> states) {
        if (states == null || states.size() == 0) {
            return 0;
        }
        String token = UserSession.getInstance().getToken();
        return BookDao.updateBookStates(token, states);
    }

    /**
     * Same null guard as saveState, but writes through BookDao.updateBook instead of saveBook.
     */
    public static void updateState(String bookId, BookState state) {
        if (bookId == null || state == null) {
            return;
        }
        String token = UserSession.getInstance().getToken();
        BookDao.updateBook(token, bookId, state);
    }

    /**
     * 保存一本书的所有章节
     */
    public static void saveCatalog(String bookId, List<BookCatalog> chapters) {
        // A null id or list is ignored, while an empty list is still passed on to
        // BookCatalogDao.replaceChapters together with the fixed true flag.
        if (bookId == null || chapters == null) {
            return;
        }
        String token = UserSession.getInstance().getToken();
        BookCatalogDao.replaceChapters(token, bookId, chapters, true);
    }

    /**
     * Writes a single catalog entry of the book through BookCatalogDao.updateChapter; a null id or
     * entry is ignored.
     */
    public static void saveBook(String bookId, BookCatalog book) {
        if (bookId == null || book == null) {
            return;
        }
        String token = UserSession.getInstance().getToken();
        BookCatalogDao.updateChapter(token, bookId, book);
    }

    /**
     * Asks BookCatalogDao.deleteChapters to remove the stored chapters of the book; a null id does
     * nothing.
     */
    public static void deleteCatalog(String bookId) {
        if (bookId == null) {
            return;
        }
        String token = UserSession.getInstance().getToken();
        BookCatalogDao.deleteChapters(token, bookId);
    }

    /**
     * Maps each chapter id of the book to the chapter it resolves to under maxDepth.
     * chaptersByBook must be non-null; a missing list for bookId returns null. Chapters are first
     * keyed by chapterId, so a duplicate id keeps only the last one, and chapters that resolve to
     * null are left out. Example: maxDepth 1, level-2 chapter C with level-1 parent P gives C -> P
     * and P -> P.
     */
    public static HashMap<String, BookCatalog> buildBookTree(LinkedHashMap<String, List<BookCatalog>> chaptersByBook,
            String bookId, int maxDepth) {
        List<BookCatalog> chapters = chaptersByBook.get(bookId);
        if (chapters == null)
            return null;
        LinkedHashMap<String, BookCatalog> chaptersById = new LinkedHashMap<String, BookCatalog>();
        for (BookCatalog chapter : chapters)
            chaptersById.put(chapter.chapterId, chapter);
        HashMap<String, BookCatalog> resolvedMap = null;
        if (null != chaptersById) {
            resolvedMap = new HashMap<String, BookCatalog>();
            for (String key : chaptersById.keySet()) {
                BookCatalog entry = chaptersById.get(key);
                BookCatalog resolved = resolveChapter(entry, maxDepth, chaptersById);
                if (null != resolved)
                    resolvedMap.put(entry.chapterId, resolved);
            }
        }
        return resolvedMap;
    }

    /**
     * Climbs the parentId chain until a chapter with level at most maxDepth is reached and returns
     * it; a negative maxDepth disables the limit and returns src. Returns null for a null src or
     * map, or when the chain ends at a null parentId or an id missing from the map. Recursion
     * stops only on those cases, so parent links are expected to form a chain without cycles.
     * Example: maxDepth 0 with levels 2 -> 1 -> 0 returns the level-0 chapter after two recursive
     * steps.
     */
    public static BookCatalog resolveChapter(BookCatalog src, int maxDepth, Map<String, BookCatalog> chaptersById) {
        if (src == null || chaptersById == null)
            return null;
        if (maxDepth < 0 || src.level <= maxDepth)
            return src;
        BookCatalog parent;
        if (src.parentId == null)
            parent = null;
        else {
            parent = chaptersById.get(src.parentId);
        }
        if (null != parent)
            return resolveChapter(parent, maxDepth, chaptersById);
        else
            return null;
    }

    /**
     * 更新一本书的下载状态
     */
    public static boolean updateChapterDownloaded(String bookId, String chapterId, boolean downloaded) {
        // Returns false without writing when either id is null, otherwise whatever
        // BookCatalogDao.updateDownloaded reports.
        if (bookId == null || chapterId == null) {
            return false;
        }
        String token = UserSession.getInstance().getToken();
        return BookCatalogDao.updateDownloaded(token, bookId, chapterId, downloaded);
    }

    /**
     * 更新一本书的文字
     */
    public static boolean updateBookField(String bookId, String chapterId, String token, String content) {
        // The token parameter is a value stored with the chapter and differs from the session
        // token read below into userToken; both, plus content, go to BookCatalogDao.updateCipher.
        if (bookId == null || chapterId == null) {
            return false;
        }
        String userToken = UserSession.getInstance().getToken();
        return BookCatalogDao.updateCipher(userToken, bookId, chapterId, token, content);
    }

    /**
     * 一本书是否已经加载，或者是初始化有目录
     */
    public static boolean hasCatalog(String bookId) {
        // Unlike the writers, bookId is passed through without a null check.
        String token = UserSession.getInstance().getToken();
        return BookCatalogDao.hasChapters(token, bookId);
    }

    public static BookCatalog getBook(String bookId, String chapterId) {
        String token = UserSession.getInstance().getToken();
        return BookCatalogDao.getChapter(token, bookId, chapterId);
    }

    /**
     * 获得一本书的所有章节
     */
    public static BookCatalog[] getCatalog(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookCatalogDao.getChapters(token, bookId);
    }

    public static Map<String, BookCatalog> getCatalogMap(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookCatalogDao.getChapterMap(token, bookId);
    }

    public static BookCatalog[] getUndownloadedChapters(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookCatalogDao.getUndownloadedChapters(token, bookId);
    }

    /**
     * offset and limit go unchanged to BookCatalogDao.getChapterRange, which decides how they page
     * the chapter list.
     */
    public static BookCatalog[] getCatalogRange(String bookId, int offset, int limit) {
        String token = UserSession.getInstance().getToken();
        return BookCatalogDao.getChapterRange(token, bookId, offset, limit);
    }

    /**
     * 保存书签
     */
    public static boolean addBookMark(String bookId, BookMark bookMark) {
        // No null check here; bookId and bookMark go straight to BookMarkDBTable.addBookMark.
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.addBookMark(token, bookId, bookMark);
    }

    /**
     * 获得所有需要推送到服务端的更改
     */
    public static BookMark[] getDeletedBookMarks(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.getDeletedBookMarks(token, bookId);
    }

    /**
     * 获得所有未进行过服务端同步处理的插入、更新记录
     */
    public static BookMark[] getAddedBookMarks(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.getAddedBookMarks(token, bookId);
    }

    /**
     * 保存一本书的所有书签，覆盖所有bookmark的本地状态，慎重使用
     */
    public static boolean addBookMarks(String bookId, List<BookMark> bookMarks) {
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.addBookMarks(token, bookId, bookMarks);
    }

    public static boolean updateBookMarks(String bookId, List<BookMark> bookMarks) {
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.updateBookMarks(token, bookId, bookMarks);
    }

    /**
     * 删除书签
     */
    public static boolean deleteByIds(List<String> localIds) {
        // localIds must be non-null; an empty list returns false before any string is built, which
        // also keeps deleteCharAt below from running on an empty builder.
        if (localIds.isEmpty()) {
            return false;
        }
        String token = UserSession.getInstance().getToken();
        StringBuilder builder = new StringBuilder();
        // Builds a quoted, comma-separated id list: each id is wrapped in single quotes with inner
        // quotes doubled, so ids a and b'c become 'a','b''c'. A null id becomes the text 'null'
        // through String.valueOf.
        for (String localId : localIds) {
            builder.append("'").append(String.valueOf(localId).replace("'", "''")).append("'").append(",");
        }
        // Drops the comma after the last id; this works only because the empty case returned
        // above.
        builder.deleteCharAt(builder.length() - 1);
        return BookMarkDBTable.deleteBookMarksByClient(token, builder.toString());
    }

    /**
     * 更新标记位
     */
    public static boolean updateBookMarkAction(String bookId, List<BookMark> bookMarks) {
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.updateBookMarkAction(token, bookId, bookMarks);
    }

    public static boolean deleteBookMarks(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookMarkDBTable.deleteBookMarks(token, bookId);
    }

    /**
     * syncTime is stored as given; its unit is whatever the caller uses.
     */
    public static boolean updateNoteSyncTime(String bookId, long syncTime) {
        String token = UserSession.getInstance().getToken();
        return BookDao.updateNoteSyncTime(token, bookId, syncTime);
    }

    /**
     * Returns the ids from BookDao.getBookIdsWithoutCatalog, not every stored book id.
     */
    public static List<String> getStateIds() {
        String token = UserSession.getInstance().getToken();
        return BookDao.getBookIdsWithoutCatalog(token);
    }

    public static BookState[] getStatesByType(int type) {
        String token = UserSession.getInstance().getToken();
        return BookDao.getBooksBySubscribeType(token, type);
    }

    /**
     * Passes the fixed argument 3 unchanged to BookDao.getBooksByUpdateTime, which decides what it
     * selects.
     */
    public static BookState[] getRecentStates() {
        String token = UserSession.getInstance().getToken();
        return BookDao.getBooksByUpdateTime(token, 3);
    }

    public static BookState[] getBrowsedStates() {
        String token = UserSession.getInstance().getToken();
        return BookDao.getBrowsedBooks(token);
    }

    public static Map<String, BookState> getActiveStateMap() {
        String token = UserSession.getInstance().getToken();
        return BookDao.getActiveBookMap(token);
    }

    public static Map<String, BookState> getBrowsedStateMap() {
        String token = UserSession.getInstance().getToken();
        return BookDao.getBrowsedBookMap(token);
    }

    /**
     * Takes no bookId, so it applies to all books of the current user.
     */
    public static void clearBrowseTime() {
        String token = UserSession.getInstance().getToken();
        BookDao.clearBrowseTime(token);
    }

    /**
     * Like clearBrowseTime, acts on all books of the current user.
     */
    public static void resetReadProgress() {
        String token = UserSession.getInstance().getToken();
        BookDao.resetReadProgress(token);
    }

    /**
     * Stores value as the book's exchange info; getStateValue below reads the same field back.
     */
    public static void setStateValue(String bookId, String value) {
        String token = UserSession.getInstance().getToken();
        BookDao.updateExchangeInfo(token, bookId, value);
    }

    public static String getStateValue(String bookId) {
        String token = UserSession.getInstance().getToken();
        return BookDao.getExchangeInfo(token, bookId);
    }

}
