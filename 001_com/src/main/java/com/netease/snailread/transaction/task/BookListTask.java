package com.netease.snailread.transaction.task;

import com.netease.snailread.bitmap.request2.BookListRequest;
import com.netease.snailread.bitmap.request2.VisibilityRequest;
import com.netease.snailread.enumeration.VisibilityScope;

/**
 * The book-list requests a book-state sync runs as its steps: fetching the user's lists of a
 * scope (2521) and storing one list's books on the device (2525).
 */
public class BookListTask {

    public static VisibilityRequest createBookLists(VisibilityScope scope, String userId) {
        return VisibilityRequest.ofUser(scope, userId);
    }

    public static BookListRequest createBookList(long bookListId, String userId) {
        return BookListRequest.syncItems(bookListId, userId);
    }
}
