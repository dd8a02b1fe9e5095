/*
 * Routes taps on a question search row to the answer list, and the clicked view's ID decides which
 * tag type to read. The event is logged before the switch, so it is recorded even when the later
 * cast or launch throws.
 */
package com.netease.snailread.adapter.search;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.QuestionWrapper;

class QuestionResultClickListener implements View.OnClickListener {

    final SearchResultQuestionAdapter adapter;

    QuestionResultClickListener(SearchResultQuestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            EventTracker.logEvent("", new String[]{});
            switch (v.getId()) {
                case R.id.tv_title:
                case R.id.tv_answer_count: {
                    long questionId = (Long) v.getTag();
                    AnswerListActivity.launch(adapter.activity, questionId);
                }

                break;
                case R.id.iv_icon:
                // Avatar and answer text carry the whole QuestionWrapper, so the list opens with
                // that question's most-liked answer ID passed as the answer to pin.
                case R.id.tv_answer: {
                    QuestionWrapper wrapper = (QuestionWrapper) v.getTag();
                    AnswerListActivity.launchWithStickAnswer(adapter.activity, wrapper.getQuestion().getQuestionId(), wrapper.getMostLikedAnswer().getAnswer().getAnswerId());
                }

                break;
            }
        } catch (Exception e) {

        }
    }
}
