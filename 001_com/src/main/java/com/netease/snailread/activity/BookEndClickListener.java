/*
 * Dispatches clicks on the book-end screen by view id: back, the rank-page link, writing a review,
 * exchanging shells and expanding the exchange description. Each branch calls back into
 * BookEndActivity for its state and actions.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.push.SchemeHelper;

class BookEndClickListener implements View.OnClickListener {
    final BookEndActivity activity;

    BookEndClickListener(BookEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bar_back:
                EventTracker.trackReader1_31(null, activity.bookId);
                // RESULT_OK is set before finish() so the caller's onActivityResult receives it.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            case R.id.tv_go_rank_page:
                EventTracker.logEvent("", new String[]{});
                // The read-book refresh runs only when SchemeHelper reports that moreLink was
                // opened.
                if (SchemeHelper.open(activity, activity.moreLink)) {
                    activity.refreshReadBook();
                }
                break;
            case R.id.tv_write_review:
                EventTracker.logEvent("", new String[]{});
                // Opens the review editor directly when the session reports isFreeAccount;
                // otherwise it goes through LoginActivity with the editor as the target.
                if (UserSession.getInstance().isFreeAccount()) {
                    BookReviewEditActivity.start(activity);
                } else {
                    LoginActivity.launchForTarget(activity, BookReviewEditActivity.class);
                }
                break;
            case R.id.tv_exchange_shell:
                EventTracker.logEvent("", new String[]{});
                // When exchange is available, coins are spent here on the screen; otherwise the
                // exchange screen opens and the read-book state is refreshed.
                if (activity.isExchangeAvailable()) {
                    activity.exchangeCoins();
                } else {
                    ExchangeBookActivity.start(activity);
                    activity.refreshReadBook();
                }
                break;
            case R.id.tv_exchange_desc_more:
                EventTracker.logEvent("", new String[]{});
                // Expands the description in place: the "more" view is hidden and the text is
                // allowed unlimited lines instead of a single line.
                activity.exchangeDescMoreView.setVisibility(View.GONE);
                activity.exchangeDescView.setSingleLine(false);
                activity.exchangeDescView.setText(R.string.book_end_exchange_hint);
                activity.exchangeDescView.setMaxLines(Integer.MAX_VALUE);
                break;
        }
    }
}
