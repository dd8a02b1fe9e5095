package com.netease.snailread.activity;

import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookPage;

/**
 * Fills the author screen's book list from the author's book pages and keeps the next page's
 * link for the list's scroll listener.
 */
class AuthorInfoEventListener extends ActivityEventListener {
    final AuthorInfoActivity activity;

    AuthorInfoEventListener(AuthorInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetAuthorBook(int tag, BookPage page, boolean more) {
        activity.loadingMore = false;
        if (page != null) {
            activity.nextUrl = page.getNextUrl();
            if (page.getBookWrappers() != null) {
                activity.books.addAll(page.getBookWrappers());
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetAuthorBookError(int tag, int statusCode, String msg) {
        activity.loadingMore = false;
    }

    @Override
    public void onGetAuthorInfo(int tag, AuthorEntity authorEntity) {
        activity.authorDetail = authorEntity;
    }
}
