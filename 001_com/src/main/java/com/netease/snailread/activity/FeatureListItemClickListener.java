/*
 * Routes clicks on FeatureListActivity's list rows by view type. View type 2 opens the review
 * detail screen, 4 opens the answer list with that answer pinned, and 1 starts downloading the app
 * URL stored in preferences. Rows are read from activity.getItems() by absolute position, and both
 * list lookups check the position bounds first. Any other view type is ignored.
 */
package com.netease.snailread.activity;

import android.os.Parcelable;
import com.netease.snailread.adapter.FeatureListAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.Question;
import com.netease.snailread.prefs.AppPreferences;

import java.util.List;

class FeatureListItemClickListener implements FeatureListAdapter.OnItemClickListener {

    final FeatureListActivity activity;

    FeatureListItemClickListener(FeatureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int section, int absolutePosition, int viewType) {
        switch (viewType) {
            case 2: { // book review item
                List<Parcelable> items = activity.getItems();
                // absolutePosition indexes getItems() directly, so a position outside the list
                // ends the click without launching or logging.
                if (absolutePosition < 0 || absolutePosition >= items.size()) return;

                // The cast assumes every view-type-2 row holds a BookReview. section is passed
                // through to launchForResult together with request code 1.
                BookReview review = (BookReview) items.get(absolutePosition);
                BookReviewDetailActivity.launchForResult(activity, review.getBookReviewId(), section, 1);
                EventTracker.logEvent("", new String[]{});
                break;
            }
            case 4: { // answer item
                List<Parcelable> items = activity.getItems();
                if (absolutePosition < 0 || absolutePosition >= items.size()) return;

                AnswerWrapper wrapper = (AnswerWrapper) items.get(absolutePosition);
                Question question = wrapper.getQuestion();
                Answer answer = wrapper.getAnswer();
                // A wrapper missing either its question or its answer cannot build the launch, so
                // the click is dropped without logging.
                if (question == null || answer == null) return;

                AnswerListActivity.launchWithStickAnswerForResult(activity, question.getQuestionId(), answer.getAnswerId(), 2);
                EventTracker.logEvent("", new String[]{});
                break;
            }
            case 1:
                activity.startDownloadService(AppPreferences.getUpAppUrl());
                break;
        }
    }
}
