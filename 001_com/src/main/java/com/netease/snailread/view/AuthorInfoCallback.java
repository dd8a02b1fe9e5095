/*
 * Receives repository responses for the author dialog and writes them into the dialog's
 * package-private fields. Author info updates the header description no matter which request id it
 * carries. A book page is accepted only when its id matches the dialog's latest book request id;
 * it then replaces or extends the book list, and the adapter is refreshed. A book error shows a
 * toast and, on the first load only, reveals the retry view.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookPage;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class AuthorInfoCallback extends ResponseCallback {
    final AuthorInfoDialog owner;

    AuthorInfoCallback(AuthorInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onGetAuthorInfo(int requestId, AuthorEntity mAuthor) {
        super.onGetAuthorInfo(requestId, mAuthor);
        if (mAuthor != null) {
            owner.author = mAuthor;
            owner.updateDescription();
        }
    }

    @Override
    public void onGetAuthorInfoError(int requestId, int errorCode, String errInfo) {
        super.onGetAuthorInfoError(requestId, errorCode, errInfo);
    }

    @Override
    public void onGetAuthorBook(int requestId, BookPage bookList, boolean nextLoading) {
        super.onGetAuthorBook(requestId, bookList, nextLoading);
        // Pages from superseded requests are dropped here, for example an older response that
        // arrives after a retry has issued a new id.
        if (owner.requestId == requestId) {
            if (owner.initialLoad) {
                owner.initialLoad = false;
            }
            owner.listView.onLoadComplete();
            owner.reloadView.setVisibility(View.GONE);
            owner.loadingView.setVisibility(View.GONE);
            owner.bookList = bookList;
            // A first page or a retry (nextLoading false) replaces the list, while a further page
            // appends to it, so 20 books followed by a next page of 15 gives 35.
            if (!nextLoading) {
                owner.books.clear();
            }

            int size = 0;
            if (bookList != null) {
                List<BookWrapper> bookRecordList = bookList.getBookWrappers();
                if (bookRecordList != null && bookRecordList.size() > 0) {
                    owner.books.addAll(bookRecordList);
                    size = bookRecordList.size();
                }
                owner.onBooksLoaded(size);
            }
            owner.adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onGetAuthorBookError(int requestId, int errorCode, String errInfo) {
        super.onGetAuthorBookError(requestId, errorCode, errInfo);
        ToastUtils.show(owner.context, R.string.load_failed_none_network);

        // Only a failed first load shows the retry view; a failed load-more just ends the footer
        // spinner.
        if (owner.initialLoad) {
            owner.initialLoad = false;
            owner.reloadView.setVisibility(View.VISIBLE);
        }
        owner.listView.onLoadComplete();
        owner.loadingView.setVisibility(View.GONE);
    }
}
