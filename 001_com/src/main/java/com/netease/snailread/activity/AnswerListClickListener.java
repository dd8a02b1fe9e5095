/*
 * Routes clicks on the answer list screen's header and toolbar views by view id. The book info and
 * avatar views open their detail pages, but only once their data is loaded. The order view toggles
 * sorting, and the share view calls showReplyInput with type 0. The answer bar opens the editor or
 * the login screen. Clicks on any other id do nothing.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;

class AnswerListClickListener implements View.OnClickListener {
    final /* synthetic */ AnswerListActivity activity;

    AnswerListClickListener(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_book_info:
                // Nothing happens until bookWrapper is loaded. The event is logged only when it
                // holds a book, but the detail page opens either way.
                if (this.activity.bookWrapper != null) {
                    if (this.activity.bookWrapper.getBook() != null) {
                        EventTracker.logEvent("", new String[0]);
                    }
                    BookDetailActivity.launch(this.activity, this.activity.bookWrapper);
                    return;
                }
                return;
            case R.id.iv_avatar:
                if (this.activity.userWrapper != null && this.activity.userWrapper.getUserInfo() != null) {
                    UserMainPageActivity.start(this.activity, this.activity.userWrapper.getUserInfo(), true);
                    return;
                }
                return;
            case R.id.tv_order:
                this.activity.toggleSortOrder();
                return;
            case R.id.iv_share:
                this.activity.showReplyInput(0, -1);
                return;
            case R.id.fl_answer_bar:
                EventTracker.logEvent("", new String[0]);
                // When isFreeAccount is true, the editor starts for this question with request
                // code 1000. Otherwise the login screen starts with request code 1001.
                if (UserSession.getInstance().isFreeAccount()) {
                    AnswerEditActivity.start(this.activity, this.activity.questionId, 1000);
                    return;
                } else {
                    LoginActivity.launchForResult(this.activity, 1001);
                    return;
                }
            default:
                return;
        }
    }
}
