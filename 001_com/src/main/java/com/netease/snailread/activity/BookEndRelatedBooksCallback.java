/*
 * Fills the related-books footer at the end of a book from a RelatedBooks result. The books go
 * into the guess-like adapter, and the module title is replaced when the result has one. The rank
 * link view is shown only when a more-link exists, and that link is stored on the activity. An
 * error hides the footer, and a null result leaves everything unchanged.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.net.entity.RelatedBooks;
import com.netease.snailread.entity.BookWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class BookEndRelatedBooksCallback
        implements ResultCallback2 {
    final BookEndActivity activity;

    BookEndRelatedBooksCallback(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public void onError(Object error) {
        hideRelatedBooks((ErrorInfo) error);
    }

    @Override
    public void onSuccess(Object result) {
        showRelatedBooks((RelatedBooks) result);
    }

    public void showRelatedBooks(RelatedBooks relatedBooks) {
        if (relatedBooks == null) return;

        if (activity.guessLikeAdapter != null) {
            // The array is copied into a new list, so setBooks always receives a list, which is
            // empty when the result has no books.
            List list = new ArrayList();
            if (relatedBooks.bookWrappers != null) {
                BookWrapper bookWrapper;
                for (Iterator iterator = Arrays.asList(relatedBooks.bookWrappers).iterator(); iterator.hasNext(); list.add(bookWrapper))
                    bookWrapper = (BookWrapper) iterator.next();

            }
            activity.guessLikeAdapter.setBooks(list);
            activity.guessLikeAdapter.notifyDataSetChanged();
        }

        // The footer is shown even when the adapter is missing, so only the title and link views
        // may appear in it.
        if (activity.footerView != null)
            activity.footerView.setVisibility(View.VISIBLE);

        // An empty title keeps whatever title the view already shows.
        if (activity.moduleTitleView != null
                && !TextUtils.isEmpty(relatedBooks.title))
            activity.moduleTitleView.setText(relatedBooks.title);

        if (activity.goRankPageView != null)
            activity.goRankPageView.setVisibility(!TextUtils.isEmpty(relatedBooks.moreLink) ? View.VISIBLE : View.GONE);

        // moreLink is stored even when empty or null, overwriting any earlier value.
        activity.moreLink = relatedBooks.moreLink;
    }

    public void hideRelatedBooks(ErrorInfo errorInfo) {
        if (activity.footerView != null)
            activity.footerView.setVisibility(View.GONE);
    }
}
