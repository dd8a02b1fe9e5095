package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.BookWrapperPage;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class ExchangeBookListCallback extends ResponseErrorHandler<BookWrapperPage> {

    final ExchangeBookActivity activity;
    final boolean refresh;

    ExchangeBookListCallback(ExchangeBookActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(BookWrapperPage page) {
        if (!refresh) {
            activity.books.clear();
        }
        activity.nextPageUrl = page.nextUrl;
        if (page.bookWrappers != null) {
            activity.books.addAll(page.bookWrappers);
        }
        activity.loadingMoreAdapter.notifyDataSetChanged();
        activity.loadingMoreAdapter.hideLoadingMore();
        activity.checkEmpty();
    }

    @Override
    public void onError(ErrorInfo error) {
        super.onError(error);
        activity.loadingMoreAdapter.hideLoadingMore();
        if (refresh) {
            ToastUtils.show(R.string.activity_param_invalid);
        } else {
            activity.showErrorPage();
        }
    }
}
