/*
 * Prepares a book for quick viewing and downloads the requested chapters that are missing or
 * stale. With preferCache the book info is fetched first; otherwise the local state is read, and
 * the info is fetched only when no state exists. checkBookState then either uses the local catalog
 * or fetches catalog and cipher in one batch (121). openReadyChapters hands the chosen chapters to
 * a ChapterDownloadTransaction (132), whose success posts the book id.
 */
package com.netease.snailread.transaction.book;

import com.netease.common.Logger;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.request2.BatchTask;
import com.netease.snailread.request2.BookInfoTask;
import com.netease.snailread.request2.CatalogTask;
import com.netease.snailread.request2.CipherTask;

import java.util.ArrayList;
import java.util.List;

public class QuickViewTransaction extends RequestGroup {

    protected String bookId = null;
    protected boolean preferCache = false;
    /**
     * Ids of the chapters to download; null or empty means no chapter download at all.
     */
    protected List<String> chapterIds;

    // Constructor
    protected QuickViewTransaction(int type) {
        super(type);
    }

    public static ApiRequest createForQuickView(String bookId, boolean preferCache, List<String> chapterIds) {
        QuickViewTransaction job = new QuickViewTransaction(130);
        job.bookId = bookId;
        job.preferCache = preferCache;
        job.chapterIds = chapterIds;
        return job;
    }

    // Process
    @Override
    public void execute() {
        if (preferCache) {
            fetchBookInfo();
        } else {
            checkBookState(true);
        }
    }

    // Child events
    @Override
    public void onSuccess(int statusCode, Object data) {

    }

    @Override
    public void onChildSuccess(int code, int type, int serial, Object data) {
        switch (type) {
            case 110:
                // retry false keeps a still missing state from fetching the info a second time.
                checkBookState(false);
                break;
            case 121:
                openReadyChapters();
                break;
            case 132:
                postResult(0, bookId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChildError(int code, int type, int serial, Object data) {
        String msg = "";
        switch (type) {
            case 110:
                msg = "";
                break;
            case 121:
                msg = "";
                break;
            case 132:
                msg = "下载书籍正文失败";
                break;
            default:
                break;
        }

        // Only the 132 failure carries a message; the status sends that message rather than the
        // book id.
        Logger.error("SrQuickViewTransaction", msg + "" + bookId);
        postStatus(code, msg);
    }

    // Service
    private void fetchBookInfo() {
        addChild(BookInfoTask.createInfo(bookId));
    }

    private void checkBookState(boolean retry) {
        BookState bookState = BookFacade.getLocalState(bookId);
        // With no local state the info is fetched once, from execute; the call after that fetch
        // passes retry false.
        if (bookState == null) {
            if (retry) {
                // 按需加载某一本书籍
                fetchBookInfo();
            }
            return;
        }

        // A current catalog that is stored locally skips the network and goes straight to chapter
        // selection.
        if (!bookState.needUpdateCatalog && BookFacade.hasCatalog(bookId)) {
            // 查看本地缓存
            openReadyChapters();
        } else {
            // 从云端下载书籍的目录和章节
            downloadBookContent();
        }
    }

    private void downloadBookContent() {
        // Cancellation is checked here and again before chapter selection, reporting 10005 and
        // finishing each time.
        if (isCancelled()) {
            postStatus(10005, bookId);
            finish();
            return;
        }

        addChild(BatchTask.createBatch(121, false,
                                       new ApiRequest[]{CatalogTask.createCatalog(bookId), CipherTask.createCipher(bookId, null)}));
    }

    private void openReadyChapters() {
        if (isCancelled()) {
            postStatus(10005, bookId);
            finish();
            return;
        }

        // 只下载指定的尚未下载的章节
        List<BookCatalog> chapters = selectChaptersToDownload(chapterIds, 0);
        // When no requested chapter needs downloading, the result is posted at once without a
        // download child.
        if (chapters == null || chapters.size() == 0) {
            // 忽略后续下载章节的过程
            postResult(0, bookId);
        } else {
            addChild(ChapterDownloadTransaction.createForChapters(bookId, chapters, false));
        }
    }

    private List<BookCatalog> selectChaptersToDownload(List<String> chapterIds, int maxIndex) {
        List<BookCatalog> chapterList = null;
        // With no ids and no positive maxIndex there is nothing to select, and null is returned.
        if ((chapterIds != null && chapterIds.size() != 0) || maxIndex > 0) {
            chapterList = new ArrayList<>();
            BookCatalog[] catalogs = BookFacade.getCatalog(bookId);
            if (catalogs != null) {
                for (BookCatalog chapter : catalogs) {
                    // A chapter is picked if it is missing or marked for a content update, and
                    // either lies below maxIndex or is one of the requested ids. Example: ids "5"
                    // and "7", with 5 downloaded and current and 7 missing, select only 7.
                    if (!chapter.downloaded || chapter.needUpdateContent) {
                        if (chapter.index < maxIndex) {
                            chapterList.add(chapter);
                        } else if (chapterIds != null && chapterIds.contains(chapter.chapterId)) {
                            chapterList.add(chapter);
                        }
                    }
                }
            }
        }

        return chapterList;
    }

}
