/*
 * Reacts to a tap on a book's state in BookListManagerFragment. A logged-out user is sent to login
 * with request code 0. Otherwise the readHistory entry at the tapped position becomes
 * selectedBook, and a quick-view request for its bookId is sent, with its id kept in
 * quickViewRequestId. The view, listType and state arguments are not read.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;

class BookStateClickListener implements BookListManagerFragment.OnBookStateClickListener{

    final BookListManagerFragment fragment;

    BookStateClickListener(BookListManagerFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onBookStateClick(View view, int position, int listType, BookState state) {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(fragment.getActivity(), 0);
            return;
        }
        fragment.selectedBook = fragment.readHistory.get(position);
        fragment.quickViewRequestId = DataRepository.getInstance().requestQuickView(fragment.selectedBook.bookId,false);
    }
}
