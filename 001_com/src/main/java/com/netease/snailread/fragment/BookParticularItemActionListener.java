/*
 * Routes clicks from the book detail adapter to screens or requests, choosing the target from the
 * position value the adapter passes. Each branch logs an event. Review, question and related-book
 * clicks use the clicked object, while the other branches open quotes, the question list or review
 * editing. Answer screens are started for a result with request code 2.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.BookReviewDetailActivity;
import com.netease.snailread.activity.BookReviewEditActivity;
import com.netease.snailread.activity.QuestionListActivity;
import com.netease.snailread.adapter.BookParticularAdapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;

class BookParticularItemActionListener implements BookParticularAdapter.OnItemClickListener {

    final BookParticularFragment fragment;

    BookParticularItemActionListener(BookParticularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int viewType, int position, int subPosition, Object object) {
        // Position 6 opens quotes. Position 2 opens the question list when subPosition is 0 and
        // review editing for any other subPosition.
        if (position == 6) {
            fragment.openQuotes();
            EventTracker.logEvent("", new String[]{});
        } else if (position == 2) {
            if (subPosition == 0) {
                QuestionListActivity.start(fragment.getContext(), fragment.bookId, null, 0, null);
                EventTracker.logEvent("", new String[]{});
            } else {
                BookReviewEditActivity.start(fragment.getActivity());
                EventTracker.logEvent("", new String[]{});
            }
        } else if (position == 3) {
            // The cast assumes that position 3 always carries a BookReview; its id is logged with
            // subPosition before the review detail opens.
            BookReview review = (BookReview) object;
            EventTracker.logEvent("", fragment.bookId, Integer.toString(subPosition), Long.toString(review.getBookReviewId()));
            BookReviewDetailActivity.launch(fragment.getActivity(), review.getBookReviewId());
        } else if (position == 4) {
            // A null object at position 4 asks for related books again; the stored
            // guessLikeRequestId lets BookParticularDataCallback accept the reply, which leaves
            // out books already shown.
            if (object == null) {
                EventTracker.logEvent("", new String[]{});
                fragment.guessLikeRequestId = DataRepository.getInstance().requestRelatedBooks(fragment.bookId);
            } else {
                // A non-null object at position 4 that is not a BookState is ignored.
                if (object instanceof BookState) {
                    BookState state = (BookState) object;
                    EventTracker.logEvent("", new String[]{});
                    BookDetailActivity.launch(fragment.getContext(), state, false);
                }
            }
        } else if (position == 1) {
            EventTracker.logEvent("", new String[]{});
            QuestionWrapper questionWrapper = (QuestionWrapper) object;
            // A question with a positive id opens by id. One without such an id but with a book,
            // such as a question added locally, opens with the wrapper itself. With neither, only
            // an offline toast can appear.
            if (questionWrapper.getQuestion().getQuestionId() > 0) {
                AnswerListActivity.launchForResult(fragment, questionWrapper.getQuestion().getQuestionId(), 2);
            } else if (questionWrapper.getBook() != null) {
                AnswerListActivity.launchWithQuestionForResult(fragment, questionWrapper, 2);
            } else {
                if (!NetworkUtil2.isNetworkConnected()) {
                    ToastUtils.showWithAppContext(R.string.no_network_connected_prompt);
                }
            }
        }
    }

}
