/*
 * Applies network responses to BookParticularFragment's adapter, matching each one against the
 * request id that the fragment stored when it asked. Questions, reviews and guess-like books each
 * have their own id, which is cleared to -1 on arrival so a repeated response is ignored. Each
 * finished first load calls onRequestFinished on the fragment. Book info and question detail are
 * filtered by the fragment's bookId instead, broadcast payloads only trigger a redraw, and
 * guess-like results also start an exposure refresh through GuessLikeExposureRunnable.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.misc.BookEntityConverter;

import java.util.ArrayList;
import java.util.List;

class BookParticularDataCallback extends ResponseCallback {

    final BookParticularFragment fragment;

    BookParticularDataCallback(BookParticularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetQuestionListOrderByAnswerSuccess(int requestId, List<QuestionWrapper> list, String nextPage, boolean more, int count) {
        // The first question request replaces the list. A load-more request appends instead and
        // does not call onRequestFinished.
        if (requestId == fragment.questionRequestId) {
            fragment.questionRequestId = -1;
            fragment.adapter.replaceQuestions(list);
            fragment.adapter.setQuestionCount(count);
            fragment.onRequestFinished();

        } else if (requestId == fragment.moreQuestionRequestId) {
            fragment.moreQuestionRequestId = -1;
            fragment.adapter.appendQuestions(list);
            fragment.adapter.setQuestionCount(count);
        }
    }

    @Override
    public void onGetQuestionListOrderByAnswerError(int requestId, int errCode, String errMsg, boolean more) {
        // The question count is set to -1 on every error, even one whose id matches neither
        // question request.
        fragment.adapter.setQuestionCount(-1);
        if (requestId == fragment.questionRequestId) {
            fragment.questionRequestId = -1;
            fragment.onRequestFinished();
        }
    }

    @Override
    public void onGetBookInfo(int requestId, final BookWrapper wrapper) {
        // Book info for another book, or info with no BookState, is dropped before handleBookInfo
        // runs.
        if (wrapper != null && wrapper.getBookState() != null && fragment.bookId.equals(wrapper.getBookState().bookId)) {
            BookParticularFragment.handleBookInfo(fragment, wrapper);
        }
    }

    @Override
    public void onGetBookRelatedReviewsSuccess(int requestId, List<BookReview> list, String nextPage) {
        if (fragment.reviewRequestId == requestId) {
            fragment.reviewRequestId = -1;
            fragment.onRequestFinished();
            // A null or empty review list still counts as finished but adds nothing.
            if (list != null && list.size() > 0) {
                fragment.adapter.appendBookReviews(list);
            }
        }
    }

    @Override
    public void onGetBookRelatedReviewsError(int requestId, int errCode, String errMsg) {
        if (fragment.reviewRequestId == requestId) {
            fragment.reviewRequestId = -1;
            fragment.onRequestFinished();
        }
    }

    @Override
    public void onGetQuestionDetailSuccess(int requestId, QuestionWrapper wrapper) {
        // The NullPointerException catch covers a null wrapper, book or BookState; in that case
        // the question is not updated.
        try {
            if (fragment.bookId.equals(wrapper.getBook().getBookState().bookId)) {
                fragment.adapter.updateQuestion(wrapper);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload tp) {
        if (tp == null) {
            return;
        }

        switch (tp.getType()) {
            // payload is {answer id, adopt state}
            case 1101:
                Object data = tp.getData();
                // The payload is used only when it is exactly a two-element array of a Long then
                // an Integer; a match redraws the whole adapter, and any other shape is ignored.
                if (data instanceof Object[]) {
                    Object[] objects = (Object[]) data;
                    if (objects.length == 2 && objects[0] instanceof Long && objects[1] instanceof Integer) {
                        long answerId = (long) objects[0];
                        int adopt = (int) objects[1];
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onGetBookGuessLikeSuccess(int requestId, List<BookWrapper> list) {
        if (fragment.guessLikeRequestId == requestId) {
            fragment.guessLikeRequestId = -1;
            fragment.onRequestFinished();
            if (list != null && list.size() > 0) {
                // Ids of the books already shown are collected first so the new batch leaves them
                // out; for example, if A and B are shown and the response holds B, C and D, the
                // list becomes C and D.
                List<String> buids = new ArrayList<>();
                for (BookState state : fragment.guessLikeBooks) {
                    if (!buids.contains(state.bookId)) {
                        buids.add(state.bookId);
                    }
                }
                fragment.guessLikeBooks.clear();

                BookState state;
                for (int i = 0; i < list.size(); ++i) {
                    state = BookEntityConverter.toBookState(list.get(i));
                    // Entries that BookEntityConverter turns into null are skipped.
                    if (state != null && !buids.contains(state.bookId)) {
                        fragment.guessLikeBooks.add(state);
                    }
                }

                fragment.adapter.setGuessBooks(fragment.guessLikeBooks);
                // Posting to contentLayout runs the exposure refresh later on the UI thread, after
                // this callback has returned.
                fragment.contentLayout.post(new GuessLikeExposureRunnable(this));
            }
        }
    }

    @Override
    public void onGetBookGuessLikeError(int requestId, int errCode, String errMsg) {
        if (fragment.guessLikeRequestId == requestId) {
            fragment.guessLikeRequestId = -1;
            fragment.onRequestFinished();
        }
    }

    @Override
    public void onAddQuestionSuccess(int requestId, Question question) {
        if (requestId == fragment.addQuestionRequestId) {
            fragment.addQuestionRequestId = -1;
            // The returned Question is passed to applyQuestionId; the entry that
            // BookParticularQuestionSubmitListener added locally was built without setting an id.
            fragment.adapter.applyQuestionId(question);
        }
    }

}
