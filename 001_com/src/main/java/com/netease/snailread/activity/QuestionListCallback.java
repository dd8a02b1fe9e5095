/*
 * Handles data-layer responses for QuestionListActivity: paged loads ordered by answers or by
 * offset, adding a question, fetching the new question's detail, and a broadcast that updates a
 * question after an answer. Each response is matched against requestHandle, addQuestionRequestId
 * or pendingRequestHandle, and that id is reset to -1, so stale or repeated responses do nothing.
 * Adding a question chains into a detail request, and the detail is inserted near the current
 * scroll position.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.CommentErrorHandler;
import com.netease.snailread.view.AskQuestionDialog;

import java.util.List;

class QuestionListCallback extends ResponseCallback {

    final QuestionListActivity activity;

    QuestionListCallback(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetQuestionListOrderByAnswerSuccess(int requestId, List<QuestionWrapper> payload,
            String nextUrl, boolean isEnd, int total) {
        if (requestId == activity.requestHandle) {
            activity.requestHandle = -1;

            // A total of 0 shows the empty page and ends pull-to-refresh here. The non-empty
            // branch does not call onRefreshComplete in this method.
            if (total == 0) {
                activity.showEmptyView(R.drawable.question_empty, activity.getString(R.string.activity_question_no_answer));
                activity.refreshView.onRefreshComplete();
            } else {
                activity.hideErrorPage();

                activity.updateList(payload, isEnd, false);

                activity.nextPageUrl = nextUrl;
                if (!isEnd) {
                    activity.recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onGetQuestionListOrderByAnswerError(int requestId, int code, String msg, boolean isEnd) {
        activity.onRequestFinished(requestId, code, msg);
    }

    @Override
    public void onGetQuestionListOrderByOffsetSuccess(int requestId, List<QuestionWrapper> payload,
            String nextUrl, String prevUrl, int prevCount,
            boolean isEnd, boolean isTop) {
        if (requestId == activity.requestHandle) {
            activity.requestHandle = -1;

            activity.hideErrorPage();

            activity.updateList(payload, isEnd, isTop);

            // A page loaded at the top (isTop) moves only prevPageUrl. A page that reached the end
            // moves only nextPageUrl, and any other page sets both.
            if (isTop) {
                activity.prevPageUrl = prevUrl;
            } else {
                if (isEnd) {
                    activity.nextPageUrl = nextUrl;
                } else {
                    activity.prevPageUrl = prevUrl;
                    activity.nextPageUrl = nextUrl;
                }
            }

            // After a middle page with prevCount earlier items, the scroll is posted so that it
            // runs after the current data update has been handled. For example, a prevCount of 5
            // scrolls so that adapter position 5 is visible.
            if (!isEnd && !isTop && prevCount > 0) {
                activity.recyclerView.post(new QuestionListScrollRunnable(this, prevCount));
            }
        }
    }

    @Override
    public void onGetQuestionListOrderByOffsetError(int requestId, int code, String msg,
            boolean isEnd, boolean isTop) {
        activity.onRequestFinished(requestId, code, msg);
    }

    @Override
    public void onAddQuestionSuccess(int requestId, Question question) {
        if (requestId == activity.addQuestionRequestId) {
            activity.addQuestionRequestId = -1;

            ToastUtils.show(R.string.activity_question_add_question_success);

            // The list is not reloaded. Instead the new question's detail is requested, and
            // onGetQuestionDetailSuccess inserts it when pendingRequestHandle matches.
            activity.pendingRequestHandle = DataRepository.getInstance().requestQuestionDetail(question.getQuestionId());

            AskQuestionDialog.fetchInvites();
        }
    }

    @Override
    public void onAddQuestionError(int requestId, int errorCode, String errorString) {
        if (requestId == activity.addQuestionRequestId) {
            activity.addQuestionRequestId = -1;

            CommentErrorHandler.showQuestionError(activity, errorCode, errorString, "Question");
        }
    }

    @Override
    public void onGetQuestionDetailSuccess(int requestId, QuestionWrapper payload) {
        if (activity.pendingRequestHandle != requestId) {
            return;
        }

        activity.pendingRequestHandle = -1;

        LinearLayoutManager layoutManager = (LinearLayoutManager) activity.recyclerView.getLayoutManager();
        // If there is no layout manager, the detail is dropped, even though pendingRequestHandle
        // has already been cleared.
        if (layoutManager != null) {
            // The detail goes in at the adapter position of the first fully visible row, and
            // Math.max clamps a negative position to 0. For example, if row 3 is the first fully
            // visible row, the new question becomes row 3 and the rest shift down.
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            View view = layoutManager.findViewByPosition(pos);
            int adapterPos = activity.recyclerView.getChildAdapterPosition(view);
            activity.questions.add(Math.max(adapterPos, 0), payload);
            activity.loadAdapter.setData(activity.questions);
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload != null) {
            switch (payload.getType()) {
                // A type 1100 payload is cast to AnswerWrapper. The first loaded question with the
                // same id takes that answer as its most-liked answer only if it had none, and its
                // answer count rises by one (for example, 2 becomes 3).
                case 1100:
                    try {
                        if (payload.getValue() != null) {
                            AnswerWrapper answerWrapper = (AnswerWrapper) payload.getValue();
                            for (QuestionWrapper questionWrapper : activity.questions) {
                                if (questionWrapper.getQuestion().getQuestionId() == answerWrapper.getQuestion().getQuestionId()) {
                                    if (questionWrapper.getMostLikedAnswer() == null || questionWrapper.getMostLikedAnswer().getAnswer() == null) {
                                        questionWrapper.setMostLikedAnswer(answerWrapper);
                                    }

                                    Question question = questionWrapper.getQuestion();
                                    question.setAnswerCount(question.getAnswerCount() + 1);
                                    activity.loadAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
