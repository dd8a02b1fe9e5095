/*
 * Handles clicks for QuestionListActivity. Only fl_comment_bar reacts: it logs an EventTracker
 * event and then calls showQuestionInput. Clicks on any other view do nothing.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;

class QuestionListClickListener implements View.OnClickListener {

    final QuestionListActivity activity;

    QuestionListClickListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_comment_bar:
                EventTracker.logEvent("", new String[0]);
                activity.showQuestionInput();
                break;
            default:
                break;
        }
    }

}
