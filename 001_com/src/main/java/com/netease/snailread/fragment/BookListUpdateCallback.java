/*
 * Applies a successful book-list update to the fragment's own list.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLWrapper;

class BookListUpdateCallback extends ResponseCallback {
    final BookListCoverFragment fragment;

    BookListUpdateCallback(BookListCoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdateBookListSuccess(int requestId, BLWrapper data) {
        try {
            // Only when the returned wrapper equals the fragment's bookList are the title,
            // description and cover URL copied in, followed by a rebind. A null result throws on
            // equals, and that exception is printed and ignored.
            if (data.equals(fragment.bookList)) {
                fragment.bookList.getBookList().setTitle(data.getBookList().getTitle());
                fragment.bookList.getBookList().setDescription(data.getBookList().getDescription());
                fragment.bookList.getBookList().setCoverUrl(data.getBookList().getCoverUrl());
                fragment.bindData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
