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

    BookEndRelatedBooksCallback(BookEndActivity bookendactivity) {
        super();
        activity = bookendactivity;
    }

    @Override
    public void onError(Object obj) {
        hideRelatedBooks((ErrorInfo) obj);
    }

    @Override
    public void onSuccess(Object obj) {
        showRelatedBooks((RelatedBooks) obj);
    }

    public void showRelatedBooks(RelatedBooks relatedbooks) {
        if (relatedbooks == null) return;

        if (activity.guessLikeAdapter != null) {
            List list = new ArrayList();
            if (relatedbooks.bookWrappers != null) {
                BookWrapper bookwrapper;
                for (Iterator iterator = Arrays.asList(relatedbooks.bookWrappers).iterator(); iterator.hasNext(); list.add(bookwrapper))
                    bookwrapper = (BookWrapper) iterator.next();

            }
            activity.guessLikeAdapter.setBooks(list);
            activity.guessLikeAdapter.notifyDataSetChanged();
        }

        if (activity.footerView != null)
            activity.footerView.setVisibility(0);

        if (activity.moduleTitleView != null
                && !TextUtils.isEmpty(relatedbooks.title))
            activity.moduleTitleView.setText(relatedbooks.title);

        if (activity.goRankPageView != null)
            activity.goRankPageView.setVisibility(!TextUtils.isEmpty(relatedbooks.moreLink) ? View.VISIBLE : View.GONE);

        activity.bookTitle = relatedbooks.moreLink;
    }

    public void hideRelatedBooks(ErrorInfo errorinfo) {
        if (activity.footerView != null)
            activity.footerView.setVisibility(8);
    }
}
