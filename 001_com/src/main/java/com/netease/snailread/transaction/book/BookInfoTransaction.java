/*
 * Makes sure a book's info, catalog and cipher are present. It first fetches the book info, then
 * loads the local state, and only when the catalog needs refreshing or is absent does it fetch
 * catalog and cipher together in one batch (121). The posted result is false when the local
 * catalog was already current and true after the batch succeeds.
 */
package com.netease.snailread.transaction.book;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.request2.BatchTask;
import com.netease.snailread.request2.BookInfoTask;
import com.netease.snailread.request2.CatalogTask;
import com.netease.snailread.request2.CipherTask;

public class BookInfoTransaction extends RequestGroup {

    protected String bookId = null;
    /**
     * Stays null until the first 110 success loads it from local storage.
     */
    protected BookState bookState = null;

    // Constructor
    protected BookInfoTransaction(int type) {
        super(type);
    }

    // Variant constructor
    public static ApiRequest createForBook(String bookId) {
        BookInfoTransaction job = new BookInfoTransaction(133);
        job.bookId = bookId;
        return job;
    }

    // Process
    @Override
    public void execute() {
        fetchBookInfo();
    }

    // Child events
    @Override
    public void onChildSuccess(int code, int type, int serial, Object data) {
        switch (type) {
            case 110:
                if (bookState == null) {
                    // 加载本地书籍的信息
                    bookState = BookFacade.getLocalState(bookId);
                    if (bookState == null) {
                        // Without a local state after the info fetch there is nothing to check, so
                        // the group fails with code 0.
                        postStatus(0, "");
                        return;
                    }
                }
                checkBookAvailable();
                break;
            case 121:
                postResult(0, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChildError(int code, int type, int serial, Object data) {
        // Every child failure, at either step, ends the group with that child's code and the book
        // id.
        postStatus(code, bookId);
    }

    // Service
    private void fetchBookInfo() {
        addChild(BookInfoTask.createInfo(bookId));
    }

    private void checkBookAvailable() {
        // Cancellation is checked only here, between the info fetch and the catalog step; it
        // reports 10005 and finishes.
        if (isCancelled()) {
            postStatus(10005, bookId);
            finish();
            return;
        }

        if (!bookState.needUpdateCatalog && BookFacade.hasCatalog(bookId)) {
            // 跳过后续更新本地书籍缓存信息的过程
            postResult(0, false);

        } else {
            addChild(BatchTask.createBatch(121, false,
                                           new ApiRequest[]{CatalogTask.createCatalog(bookId), CipherTask.createCipher(bookId, null)}));
        }
    }
}
