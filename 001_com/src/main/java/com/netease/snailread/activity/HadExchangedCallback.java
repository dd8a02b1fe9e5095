/*
 * Applies a page of exchanged-book records to HadExchangedBookActivity. The title bar shows the
 * total count, or a separate zero-count string when the total is 0. The refresh flag set at
 * construction decides two things: whether the list is cleared before new records are appended,
 * and whether an error shows a toast or the full error page.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.RecordPage;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class HadExchangedCallback extends ResponseErrorHandler<RecordPage> {

    final HadExchangedBookActivity activity;
    final boolean refresh;

    HadExchangedCallback(HadExchangedBookActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(RecordPage page) {
        if (page.totalCount == 0)
            activity.setTitleBarText(activity.getString(R.string.activity_had_exchange_book_title_zero));
        else
            activity.setTitleBarText(String.format(activity.getString(R.string.activity_had_exchange_book_title), page.totalCount));

        // A zero total shows the empty view and leaves bookList and requestUrl untouched.
        if (page.totalCount == 0) {
            View emptyLayout = activity.getEmptyLayout(R.layout.empty_view_activity_had_exchange_book);
            activity.showEmptyView(emptyLayout);
        } else {
            // With refresh false, earlier records are dropped so the list holds only this page;
            // with refresh true, the page is appended.
            if (!refresh) {
                activity.bookList.clear();
            }
            // requestUrl holds the next-page URL, which HadExchangedRefreshListener checks before
            // asking for more.
            activity.requestUrl = page.nextUrl;
            activity.bookList.addAll(page.recordWrappers);
            activity.loadingAdapter.notifyDataSetChanged();
            activity.loadingAdapter.hideLoadingMore();
        }
    }

    @Override
    public void onError(ErrorInfo error) {
        super.onError(error);
        activity.loadingAdapter.hideLoadingMore();
        activity.setTitleBarText(activity.getString(R.string.activity_had_exchange_book_title_zero));
        // With refresh true, the list is kept and only a toast is shown; otherwise the error page
        // replaces the list.
        if (refresh) {
            ToastUtils.show(R.string.activity_param_invalid);
        } else {
            activity.showErrorPage();
        }

    }
}
