/*
 * Applies the answer list screen's network responses and broadcasts to the fields of
 * AnswerListActivity. For most request kinds the activity keeps a request-id field; handlers drop
 * responses whose reqNo does not match it and reset it to -1 when done, so -1 means nothing is
 * pending. Context for a request, such as the adapter position and answer id, is kept in
 * positionOffsets and positionAnswerIds under its reqNo and removed when the response arrives. A
 * successful question load calls loadAnswers, so the question is bound before any answers load.
 * Changes to the answer count are posted as message 1101 with the question id and the new count.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.CommentPage2;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.result.ConsumeReadTimesResult;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.CommentErrorHandler;

import java.util.ArrayList;
import java.util.List;

class AnswerListCallback extends ResponseCallback {
    /**
     * The activity whose lists, counters and views every handler reads and changes directly.
     */
    final AnswerListActivity activity;

    AnswerListCallback(AnswerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBroadcastData(int messageType, TypedPayload payload){
        // A null payload or a payload with no value is ignored, so no cast or list change is
        // tried.
        if(payload == null){
            return;
        }
        int type = payload.getType();
        switch (type){
            // a newly posted answer is put on top of the list
            case 1100:
                if(payload.getValue() == null){
                    return;
                }
                AnswerWrapper wrapper = (AnswerWrapper) payload.getValue();
                // Inserting at index 0 puts the new answer first, and setData hands the changed
                // list back to the load-more wrapper so it is redrawn.
                activity.answers.add(0,wrapper);
                activity.loadMoreWrapper.setData(activity.answers);

                // The count is raised locally rather than fetched again, and the title and counter
                // are refreshed from it.
                activity.answerCount++;
                activity.updateAnswerCount();
                activity.updateTitle();

                activity.setEmptyVisible(false);
                // broadcast the new answer count of this question
                DataRepository.getInstance().postMessage(1101,
                        new Object[]{activity.questionId, activity.answerCount});
                break;
        }
    }

    @Override
    public void onGetAnswerListSuccess(int reqNo, final List<AnswerWrapper> answerWrappers, String questionToken, int answersCount, boolean removeFirst) {
        // A response to an older answer request that has since been replaced is dropped here.
        if (reqNo != activity.answersRequestId) {
            return;
        }

        // Clearing the id lets the next load or load-more request be issued.
        activity.answersRequestId = -1;
        activity.hideLoading();

        // A server count of zero shows the empty state whatever the list holds, and stops the
        // load-more footer.
        if (answersCount == 0) {
            activity.setEmptyVisible(true);
            activity.loadMoreWrapper.hideLoadingMore();
            activity.refreshView.setEmptyViewVisible(false);
        } else {
            activity.setEmptyVisible(false);
            activity.refreshView.onRefreshComplete();
            // When removeFirst is false this page replaces the whole list and the server count is
            // adopted; when true the page is appended to the answers already shown.
            if (!removeFirst) {
                activity.answerCount = answersCount;
                if (answerWrappers != null && answerWrappers.size() > 0)
                    activity.refreshView.setEmptyViewVisible(false);
                activity.answers.clear();
            }
            boolean needLoadMore = false;
            if (answerWrappers != null) {
                activity.answers.addAll(answerWrappers);
                // A stickAnswerId of -1 means no answer is to be pinned; otherwise a false result
                // from moveAnswerToTop sets needLoadMore, and another page is requested at the end
                // of this method.
                if (-1L != activity.stickAnswerId) {
                    needLoadMore = !activity.moveAnswerToTop(activity.stickAnswerId);
                }
                activity.loadMoreWrapper.setData(activity.answers);
                // The saved scroll position is restored only after a full reload, not after an
                // appended page.
                if (!removeFirst) activity.restoreScrollPosition();
            }
            activity.loadMoreWrapper.hideLoadingMore();
            // The token is stored before loadMoreAnswers runs below, so that call sees the token
            // from this response.
            activity.questionToken = questionToken;
            activity.updateTitle();
            if (needLoadMore) {
                activity.loadMoreAnswers();
            }
        }
    }

    @Override
    public void onGetAnswerListError(int reqNo, int errorcode, String errMsg, boolean removeFirst) {
        if (reqNo != activity.answersRequestId) {
            return;
        }
        activity.answersRequestId = -1;

        // The refresh view is checked for null here, and its refresh indicator is stopped only
        // when it exists.
        if (activity.refreshView != null) {
            activity.refreshView.onRefreshComplete();
        }

        // The load-more footer is put into its failed state before the error message and error
        // page are shown.
        activity.loadMoreWrapper.setLoadFailed();

        CommentErrorHandler.showQuestionNotExist(activity, errorcode, errMsg, "");
        activity.showErrorPage();

    }

    @Override
    public void onDoFollowUserSuccess(int reqNo, final String targetUser, List<String> authors){
        // Every answer whose author uuid is in authors gets relation 1 if targetUser contains that
        // uuid and 0 otherwise; contains is a substring test, so targetUser "a,b" with uuid "b"
        // gives 1.
        for(AnswerWrapper answerWrapper : activity.answers){
            UserWrapper userWrapper = answerWrapper.getUser();
            String uuid = userWrapper.getUserInfo().getUuid();
            if(uuid != null && authors != null && authors.contains(uuid)){
                int userRelation = (targetUser != null && targetUser.contains(uuid)) ? 1 : 0;
                userWrapper.setRelation(userRelation);
            }
        }
        activity.loadMoreWrapper.notifyDataSetChanged();
        // The list is updated for any reqNo, but the follow id is cleared only for the request
        // this screen is tracking.
        if(activity.followRequestId == reqNo){
            activity.followRequestId = -1;
        }
        // The success toast appears only for requests that stored an entry in positionOffsets;
        // that entry is then removed.
        if(activity.positionOffsets.get(reqNo) != null){
            ToastUtils.showToast(activity, R.string.activity_answer_follow_success);
        }
        activity.positionOffsets.remove(reqNo);
    }

    @Override
    public void onCancelFollowSuccess(int reqNo, List<String> authors){
        // Undoing a follow sets relation -1 on every answer whose author uuid is in authors.
        for(AnswerWrapper answerWrapper : activity.answers){
            UserWrapper userWrapper = answerWrapper.getUser();
            String uuid = userWrapper.getUserInfo().getUuid();
            if(uuid != null && authors != null && authors.contains(uuid)){
                userWrapper.setRelation(-1);
            }
        }
        activity.loadMoreWrapper.notifyDataSetChanged();
    }

    @Override
    public void onDoFollowUserError(int reqNo, int errorCode, String errorMsg){
        // Only the tracked follow request shows the error toast; its positionOffsets entry is
        // removed either way.
        if(activity.followRequestId == reqNo){
            activity.followRequestId = -1;
            ToastUtils.showToast(activity, R.string.activity_answer_follow_error);
        }
        activity.positionOffsets.remove(reqNo);
    }

    @Override
    public void onAddLikeSuccess(int reqNo, ConsumeReadTimesResult readTimesResult){
        // The like id is cleared only when it matches; the toast text comes from the server result
        // and appears only if this request stored a position.
        if(activity.likeRequestId == reqNo){
            activity.likeRequestId = -1;
        }
        if(activity.positionOffsets.get(reqNo) != null){
            ToastUtils.showToast(activity, readTimesResult.getMessage());
        }
        activity.positionOffsets.remove(reqNo);
    }

    @Override
    public void onAddLikeError(int reqNo, int errorCode, String errorMsg){
        // On failure no toast is shown; only the tracked id and the stored position are cleared.
        if(activity.likeRequestId == reqNo){
            activity.likeRequestId = -1;
        }
        activity.positionOffsets.remove(reqNo);
    }

    @Override
    public void onGetAnswerReplySuccess(int reqNo, CommentPage2 page){
        if(activity.replyListRequestId == reqNo){
            activity.replyListRequestId = -1;
        }

        // The answer id and adapter position saved under this reqNo are read back, and the replies
        // are applied only if the answer now at that position still has that id, since the list
        // may have changed while the request ran.
        long answerId = activity.positionAnswerIds.get(reqNo);
        int position = activity.positionOffsets.get(reqNo);
        List<CommentWrapper> commentWrappers = page.getComments();
        if(commentWrappers != null){
            AnswerWrapper answerWrapper = activity.answerAdapter.getAnswer(position);
            if(answerWrapper != null && answerWrapper.getAnswer().getAnswerId() == answerId){
                // The whole reply page replaces the comments already held, and the fold position
                // is set to -1 before the list is redrawn.
                answerWrapper.getComments().clear();
                answerWrapper.getComments().addAll(commentWrappers);
                answerWrapper.setFoldPosition(-1);
                activity.loadMoreWrapper.notifyDataSetChanged();
            }
        }
        // Both stored entries are removed whether or not the replies were applied.
        activity.positionAnswerIds.remove(reqNo);
        activity.positionOffsets.remove(reqNo);
    }

    @Override
    public void onGetAnswerReplyError(int reqNo, int errorcode, String errMsg){
        if(activity.replyListRequestId == reqNo){
            activity.replyListRequestId = -1;
        }
        activity.positionAnswerIds.remove(reqNo);
        activity.positionOffsets.remove(reqNo);
        // The toast text depends on whether a network connection exists at the time of the error.
        int resId = NetworkUtil2.isNetworkConnected() ? R.string.activity_answer_get_answer_reply_error : R.string.activity_answer_get_answer_reply_error_no_network;
        ToastUtils.showToast(activity, resId);
    }

    @Override
    public void onAddAnswerCommentSuccess(int reqNo, CommentWrapper commentWrapper){
        if(activity.commentRequestId == reqNo){
            activity.commentRequestId = -1;
            if(commentWrapper != null){
                // commentAnswerPosition holds the adapter position of the answer being commented
                // on.
                AnswerWrapper answerWrapper = activity.answerAdapter.getAnswer(activity.commentAnswerPosition);
                List<CommentWrapper> commentWrapperList = answerWrapper.getComments();
                // A null or empty comment list is replaced by a new list set on the wrapper, so
                // the new comment is always held by the answer.
                if(commentWrapperList == null || commentWrapperList.size() == 0){
                    commentWrapperList = new ArrayList<>();
                    answerWrapper.setComments(commentWrapperList);
                }
                commentWrapperList.add(commentWrapper);
                // The comment count is raised locally to match the added comment instead of being
                // reloaded.
                answerWrapper.getAnswer().setCommentCount(answerWrapper.getAnswer().getCommentCount() + 1);
                activity.loadMoreWrapper.notifyDataSetChanged();
                ToastUtils.showToast(activity, R.string.activity_answer_add_comment_succeed);
            }
        }
    }

    @Override
    public void onAddAnswerCommentError(int reqNo, int errorCode, String errorMsg){
        if(activity.commentRequestId == reqNo){
            activity.commentRequestId = -1;
            CommentErrorHandler.showCommentError(activity, errorCode, errorMsg, "Answer");
        }
    }

    @Override
    public void onAddAnswerCommentReplySuccess(int reqNo, CommentWrapper commentWrapper){
        if(activity.commentReplyRequestId == reqNo){
            activity.commentReplyRequestId = -1;
            // Same flow as a new comment, but only a null list is replaced, and the new comment is
            // added even if it is null.
            AnswerWrapper answerWrapper = activity.answerAdapter.getAnswer(activity.commentAnswerPosition);
            List<CommentWrapper> commentWrapperList = answerWrapper.getComments();
            if(commentWrapperList == null){
                commentWrapperList = new ArrayList<>();
                answerWrapper.setComments(commentWrapperList);
            }
            commentWrapperList.add(commentWrapper);
            answerWrapper.getAnswer().setCommentCount(answerWrapper.getAnswer().getCommentCount() + 1);
            activity.loadMoreWrapper.notifyDataSetChanged();
            ToastUtils.showToast(activity, R.string.activity_answer_add_comment_reply_succeed);
        }
    }

    @Override
    public void onAddAnswerCommentReplyError(int reqNo, int errorCode, String errorMsg){
        if(activity.commentReplyRequestId == reqNo){
            activity.commentReplyRequestId = -1;
            CommentErrorHandler.showCommentError(activity, errorCode, errorMsg, "Answer");
        }
    }

    @Override
    public void onDeleteAnswerSuccess(int reqNo, long id){
        if(activity.deleteRequestId == reqNo){
            activity.deleteRequestId = -1;
            // lastAnswerPosition holds the adapter position of the answer being deleted; it is
            // reset to -1 once the answer is removed.
            AnswerWrapper answerWrapper = activity.answerAdapter.getAnswer(activity.lastAnswerPosition);
            if(answerWrapper != null){
                activity.answers.remove(answerWrapper);
            }
            activity.lastAnswerPosition = -1;
            activity.loadMoreWrapper.notifyDataSetChanged();
            ToastUtils.showToast(activity.getBaseContext(), R.string.activity_answer_comment_delete_success);
            // After the decrement a count of zero shows the empty state, and the new count is
            // broadcast as message 1101.
            activity.answerCount --;
            activity.updateAnswerCount();
            activity.updateTitle();
            if(activity.answerCount == 0){
                activity.setEmptyVisible(true);
            }
            DataRepository.getInstance().postMessage(1101,
                    new Object[]{activity.questionId, activity.answerCount});
        }
    }

    @Override
    public void onDeleteAnswerError(int reqNo, int errorCode, String errorMsg){
        if(activity.deleteRequestId == reqNo){
            activity.deleteRequestId = -1;
            // A failed delete also clears the stored position so a later delete does not reuse it.
            activity.lastAnswerPosition = -1;
            ToastUtils.showToast(activity.getBaseContext(), R.string.activity_answer_comment_delete_error);
        }
    }

    @Override
    public void onDeleteAnswerReplySuccess(int reqNo){
        if(activity.deleteReplyRequestId == reqNo){
            activity.deleteReplyRequestId = -1;
            AnswerWrapper answerWrapper = activity.answerAdapter.getAnswer(activity.lastAnswerPosition);
            CommentWrapper removedComment = null;
            if(answerWrapper != null){
                List<CommentWrapper> commentWrapperList = answerWrapper.getComments();
                // lastCommentPosition is removed only when it lies inside the comment list.
                if(commentWrapperList != null && activity.lastCommentPosition < commentWrapperList.size()){
                    // The fold position is read as a reply count and lowered when the removed
                    // comment was before it; with a fold position of 3, removing index 1 gives 2,
                    // while removing index 5 leaves 3.
                    int replyCount = answerWrapper.getFoldPosition();
                    removedComment = commentWrapperList.remove(activity.lastCommentPosition);
                    if(activity.lastCommentPosition < replyCount){
                        answerWrapper.setFoldPosition(replyCount - 1);
                    }
                    Answer answer = answerWrapper.getAnswer();
                    // The comment count is lowered only while it is above zero, so it never goes
                    // negative.
                    if(answer.getCommentCount() > 0) answer.setCommentCount(answer.getCommentCount() - 1);
                }
            }
            if(removedComment != null){
                // The removed comment's author uuid is compared with the signed-in user's uuid to
                // choose which toast is shown.
                String userId = UserSession.getInstance().getUserInfo().getUuid();
                if(removedComment.getUserInfo().getUuid().equals(userId)) {
                    activity.loadMoreWrapper.notifyDataSetChanged();
                    ToastUtils.showToast(activity.getBaseContext(), R.string.activity_answer_comment_delete_success);
                }else {
                    ToastUtils.showToast(activity, R.string.activity_answer_comment_delete_faild_by_no_owner);
                }
            }
            // Both positions are reset after every tracked delete response, whatever branch ran.
            activity.lastAnswerPosition = -1;
            activity.lastCommentPosition = -1;
        }
    }

    @Override
    public void onDeleteAnswerReplyError(int reqNo, int errorCode, String errorMsg){
        if(activity.deleteReplyRequestId == reqNo){
            activity.deleteReplyRequestId = -1;
            ToastUtils.showToast(activity.getBaseContext(), R.string.activity_answer_comment_delete_error);
        }
    }

    @Override
    public void onGetQuestionDetailSuccess(int reqNo, QuestionWrapper questionWrapper) {
        if (reqNo != activity.questionRequestId) {
            return;
        }
        activity.questionRequestId = -1;
        activity.hideLoading();
        // The question's book and asker are kept on the activity, and the book id becomes
        // answerSource before loadAnswers starts the answer request.
        activity.bookWrapper = questionWrapper.getBook();
        activity.userWrapper = questionWrapper.getUser();
        activity.bindQuestion(questionWrapper);
        activity.answerSource = questionWrapper.getBook().getBookInfo().bookId;
        activity.loadAnswers();
    }

    @Override
    public void onGetQuestionDetailError(int reqNo, int errorcode, String errMsg) {
        if (reqNo != activity.questionRequestId) {
            return;
        }
        activity.questionRequestId = -1;

        // A failed question load stops the refresh indicator and shows the error message and the
        // error page.
        activity.refreshView.onRefreshComplete();
        CommentErrorHandler.showQuestionNotExist(activity, errorcode, errMsg, "");
        activity.showErrorPage();
    }
}
