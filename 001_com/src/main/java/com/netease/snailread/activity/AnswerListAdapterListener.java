/*
 * Turns actions from the answer list adapter into DataRepository requests on the
 * AnswerListActivity: liking answers, opening the reply dialog, paging comments, deleting comments
 * or answers, and following users. Each request id the repository returns is stored on the
 * activity. positionOffsets maps that id to the list row, and positionAnswerIds does the same for
 * comment pages, so the later response can find its row. Most actions first check login or network
 * state and stop, sometimes with a toast, when the check fails.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.AnswerAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class AnswerListAdapterListener implements AnswerAdapter.OnAnswerActionListener {
    final /* synthetic */ AnswerListActivity activity;

    AnswerListAdapterListener(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public void onAnswerItemClick(View interactView, int position, long answerId) {
        EventTracker.logEvent("", new String[0]);
        if (this.activity.ensureLoggedIn(true)) {
            // A like is skipped when the latest like request is still recorded for this same
            // position, which blocks repeated taps on one row. Negative positions are also
            // skipped.
            if ((this.activity.positionOffsets.get(this.activity.likeRequestId) == null || this.activity.positionOffsets.get(this.activity.likeRequestId).intValue() != position) && position >= 0) {
                // Any exception from the adapter lookup or the update is printed, and the click is
                // dropped.
                try {
                    if (position <= this.activity.answers.size()) {
                        AnswerWrapper answer = this.activity.answerAdapter.getAnswer(position);
                        if (answer.isCurrentUserLiked()) {
                            ToastUtils.show(R.string.activity_answer_praise_error_already_praised);
                            return;
                        }
                        // The like is shown locally before the request is sent: the flag is set,
                        // the count rises by one (for example 4 becomes 5) and the list redraws.
                        answer.setCurrentUserLiked(true);
                        answer.getAnswer().setLikeCount(answer.getAnswer().getLikeCount() + 1);
                        this.activity.loadMoreWrapper.notifyDataSetChanged();
                        this.activity.likeRequestId = DataRepository.getInstance().likeAnswer("", String.valueOf(answerId));
                        // Records which row this like request belongs to.
                        this.activity.positionOffsets.put(this.activity.likeRequestId, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLinkClick(View interactView, int position, String name, long answerId) {
        if (this.activity.ensureLoggedIn(false) && this.activity.canAddComment()) {
            // anchorView and screenLocation are the values AnswerListScrollTask reads to work out
            // how far to scroll so the reply input lines up under this view. refreshTask is posted
            // 50 ms later.
            this.activity.anchorView = interactView;
            this.activity.anchorView.getLocationOnScreen(this.activity.screenLocation);
            this.activity.commentAnswerPosition = position;
            this.activity.replyDialog.showAnswer(this.activity.answerSource, "" + answerId, this.activity.getString(R.string.activity_answer_reply) + name, false);
            this.activity.handler.postDelayed(this.activity.refreshTask, 50);
        }
    }

    @Override
    public void onLinkLongClick(View interactView, int position, String uuid, long answerId) {
        if (this.activity.ensureLoggedIn(false) && this.activity.canAddComment()) {
            this.activity.anchorView = interactView;
            this.activity.anchorView.getLocationOnScreen(this.activity.screenLocation);
            this.activity.commentAnswerPosition = position;
            // The long-click path does the same setup but opens the dialog through showWithText
            // with the last flag true, and builds the label from uuid instead of name.
            this.activity.replyDialog.showWithText(this.activity.answerSource, "" + answerId, this.activity.getString(R.string.activity_answer_reply) + uuid, true);
            this.activity.handler.postDelayed(this.activity.refreshTask, 50);
        }
    }

    @Override
    public void onCommentItemClick(View interactView, int position, long answerId, int commentOffset) {
        // A page request is sent only when no recorded comment-page request already holds this
        // answer id, so repeated taps do not request the same answer twice.
        if (this.activity.positionAnswerIds.indexOfValue(answerId) <= -1) {
            this.activity.commentPageRequestId = DataRepository.getInstance().loadMoreComments(answerId, commentOffset);
            this.activity.positionOffsets.put(this.activity.commentPageRequestId, position);
            this.activity.positionAnswerIds.put(this.activity.commentPageRequestId, answerId);
        }
    }

    @Override
    public void onUserClick(View interactView, int position, UserInfo user) {
        EventTracker.logEvent("", new String[0]);
        UserMainPageActivity.start(this.activity, user, true);
    }

    @Override
    public void onCommentAction(int answerPosition, int commentPosition) {
        // When offline, only a toast is shown and nothing is requested.
        if (!NetworkUtil2.isNetworkConnected()) {
            ToastUtils.show(this.activity, R.string.activity_answer_comment_delete_faild_by_no_network);
        } else if (commentPosition > -1) {
            this.activity.lastAnswerPosition = answerPosition;
            this.activity.lastCommentPosition = commentPosition;
            CommentWrapper commentWrapper = null;
            AnswerWrapper answer = this.activity.answerAdapter.getAnswer(answerPosition);
            if (answer != null) {
                List<CommentWrapper> comments = answer.getComments();
                // A null list or an out-of-range position leaves commentWrapper null, so nothing
                // happens.
                if (!(comments == null || commentPosition >= comments.size())) {
                    commentWrapper = comments.get(commentPosition);
                }
            }
            if (commentWrapper != null) {
                // Deletion is requested only when the comment's author uuid equals the signed-in
                // user's uuid. Otherwise a toast explains the refusal.
                if (commentWrapper.getUser().getUuid().equals(UserSession.getInstance().getUserInfo().getUuid())) {
                    long commentId = commentWrapper.getComment().getCommentId();
                    this.activity.deleteCommentRequestId = DataRepository.getInstance().deleteComment(commentId);
                } else {
                    ToastUtils.show(this.activity, R.string.activity_answer_comment_delete_faild_by_no_owner);
                }
            }
        } else {
            this.activity.lastAnswerPosition = answerPosition;
            AnswerWrapper answer = this.activity.answerAdapter.getAnswer(answerPosition);
            // The answer position is kept in lastAnswerPosition, and the delete request id is
            // stored for the response handler.
            this.activity.deleteRequestId = DataRepository.getInstance().requestDeleteAnswer(answer.getAnswer().getAnswerId());
        }
    }

    @Override
    public void onUserLongClick(View interactView, int position, UserInfo user) {
        EventTracker.logEvent("", new String[0]);
        // A null user is ignored. Otherwise one uuid is followed, and the row is recorded under
        // followRequestId.
        if (user != null) {
            List<String> uuids = new ArrayList<>();
            uuids.add(user.getUuid());
            this.activity.followRequestId = DataRepository.getInstance().followUsers(uuids);
            this.activity.positionOffsets.put(this.activity.followRequestId, position);
        }
    }

    @Override
    public void onAnswerAction(int id) {
        // Opens the reply input with type 1 and the given id. The share button in
        // AnswerListClickListener uses type 0 with -1.
        this.activity.showReplyInput(1, id);
    }
}
