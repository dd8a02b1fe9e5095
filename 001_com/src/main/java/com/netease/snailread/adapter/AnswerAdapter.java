/*
 * Shows a list of answers below an optional header row. Each answer row holds two nested
 * RecyclerViews, one for the answer's content and one for its comment replies, and both share one
 * recycled view pool. Clickable views carry their row position as a tag, and the helper listeners
 * built with this adapter use its package-level methods (showReplyDialog, copyText,
 * showReportDialog, reportItem, getComment). These methods take an answer position and a comment
 * sub-position, where a sub-position of -1 or less means the answer itself. Like states for
 * comments are kept in one map that this adapter passes to every comment adapter it binds.
 */
package com.netease.snailread.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.AnswerItem;
import com.netease.snailread.entity.AnswerTextItem;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.IntPair;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.update.DownLoadService;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.FeedbackReporter;
import com.netease.snailread.view.BottomOptionPopup;
import com.netease.snailread.view.CommentOperateDialog;
import com.netease.view.CircleBorderImage;
import com.netease.view.ExpandableTextView;
import com.netease.view.LayerLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerAdapter extends WrapRecyclerViewBaseAdapter {

    OnAnswerActionListener answerActionListener;

    protected ExpandableTextView.OnExpandStateChangeListener expandListener;
    /**
     * Maps a row position to a pending like animation. bindData shows the animation view once for
     * such a row and then removes the entry.
     */
    SparseArray<Integer> pendingAnimations = new SparseArray<>();
    /**
     * A single click listener shared by all the clickable views in every row.
     */
    View.OnClickListener onClickListener = new AnswerActionClickListener(this);
    private AnswerContentAdapter.OnAnswerClickListener contentActionListener = new AnswerContentListenerAdapter(this);
    private CommentReplyAdapter.OnReplyClickListener replyActionListener = new AnswerCommentListener(this);
    CommentOperateDialog.OnCommentActionListener atListener = new AnswerMenuClickListener(this);
    /**
     * Holds the comment adapter of the most recently created holder; each new holder replaces it.
     */
    private RecyclerView.Adapter commentAdapter;
    /**
     * One like-state map for the whole list, handed to every comment adapter in bindData, so state
     * keyed by IntPair survives when rows are reused.
     */
    private Map<IntPair, Boolean> likeStateMap = new HashMap<>();
    /**
     * Safe to read context in a field initializer: Java runs these after the super constructor has
     * set context.
     */
    private String replyText = context.getString(R.string.activity_answer_reply);
    protected RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public AnswerAdapter(Context context, int layoutId) {
        super(context, layoutId);
        // The pool is shared by the nested lists of all rows, and each of these three view types
        // can hold up to 20 spare views.
        recycledViewPool.setMaxRecycledViews(301, 20);
        recycledViewPool.setMaxRecycledViews(302, 20);
        recycledViewPool.setMaxRecycledViews(0, 20);
    }

    public void setAnswerActionListener(OnAnswerActionListener answerActionListener) {
        this.answerActionListener = answerActionListener;
    }

    public void setOnExpandStateChangeListener(ExpandableTextView.OnExpandStateChangeListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    public Object getItem(int position) {
        return getAnswer(position);
    }

    /**
     * Turns a row position into an index in dataList by skipping the header. For example, with a
     * header, row 3 maps to index 2 and row 0 maps to -1, which returns null.
     */
    public AnswerWrapper getAnswer(int index) {
        if (headerView != null) {
            index--;
        }
        return index >= 0 && dataList != null && index < dataList.size() ? (AnswerWrapper) dataList.get(index) : null;
    }

    /**
     * Takes away the same header offset as getAnswer, but does not check the range.
     */
    final int getAnswerIndex(int position) {
        if (headerView != null) {
            return position - 1;
        }
        return position;
    }

    @Override
    protected RvViewHolder createViewHolder(View convertView, int rvItemType) {
        return new AnswerViewHolder(convertView, rvItemType);
    }

    public interface OnAnswerActionListener {

        void onUserClick(View v, int position, UserInfo userInfo);

        void onLinkClick(View v, int position, String link, long paraId);

        void onAnswerItemClick(View v, int position, long paraId);

        void onCommentItemClick(View v, int position, long paraId, int commentPosition);

        void onAnswerAction(int position);

        void onCommentAction(int position, int subCommentPosition);

        void onUserLongClick(View v, int position, UserInfo userInfo);

        void onLinkLongClick(View v, int position, String link, long paraId);
    }

    private class AnswerViewHolder extends RvViewHolder<AnswerWrapper> {

        private CircleBorderImage avatar;
        private TextView userName;
        private TextView createTime;
        private TextView description;
        private LayerLayout followAction;
        private RecyclerView answerList;
        private View replyDivider;
        private RecyclerView replyList;
        private View praiseLayout;
        private TextView share;
        private TextView report;
        private ImageView praiseIcon;
        private TextView praiseCount;
        private View verifyBadge;
        private LottieAnimationView likeAnimation;

        public AnswerViewHolder(View view, int itemType) {
            super(view, itemType);
        }

        @Override
        protected void initViews(View view) {
            avatar = view.findViewById(R.id.iv_avatar);
            verifyBadge = view.findViewById(R.id.view_verify);
            userName = view.findViewById(R.id.tv_user_name);
            description = view.findViewById(R.id.tv_description);
            followAction = view.findViewById(R.id.layout_follow_action);
            // The follow button is always hidden in this list, though it still gets a click
            // listener.
            followAction.setVisibility(View.GONE);
            answerList = view.findViewById(R.id.rv_answer);
            replyDivider = view.findViewById(R.id.view_reply_divider);
            replyList = view.findViewById(R.id.rv_reply);
            createTime = view.findViewById(R.id.tv_create_time);
            share = view.findViewById(R.id.tv_share);
            report = view.findViewById(R.id.tv_report);
            praiseLayout = (LinearLayout) view.findViewById(R.id.ll_praise);
            praiseIcon = view.findViewById(R.id.iv_praise);
            praiseCount = view.findViewById(R.id.tv_praise);
            likeAnimation = view.findViewById(R.id.lottie_like);
            avatar.setOnClickListener(onClickListener);
            userName.setOnClickListener(onClickListener);
            followAction.setOnClickListener(onClickListener);
            praiseLayout.setOnClickListener(onClickListener);
            share.setOnClickListener(onClickListener);
            report.setOnClickListener(onClickListener);
            description.setOnClickListener(onClickListener);
            AnswerContentAdapter contentAdapter = new AnswerContentAdapter(AnswerAdapter.this.context);
            contentAdapter.setOnAnswerClickListener(contentActionListener);
            answerList.setAdapter(contentAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AnswerAdapter.this.context);
            answerList.setLayoutManager(layoutManager);
            answerList.setRecycledViewPool(recycledViewPool);

            CommentReplyAdapter commentAdapter = new CommentReplyAdapter();
            // Comment replies are shown fully expanded.
            commentAdapter.setAllExpanded();
            commentAdapter.setOnClickListener(replyActionListener);
            replyList.setAdapter(commentAdapter);
            AnswerAdapter.this.commentAdapter = commentAdapter;
            LinearLayoutManager commentLayoutManager = new LinearLayoutManager(AnswerAdapter.this.context);
            replyList.setLayoutManager(commentLayoutManager);
            replyList.setRecycledViewPool(recycledViewPool);
        }

        @Override
        protected void bindData(AnswerWrapper item, int position) {
            // A null item leaves the row holding whatever it showed before.
            if (item == null) {
                return;
            }
            // All clickable views are tagged with the bound position, and they share
            // onClickListener.
            avatar.setTag(position);
            userName.setTag(position);
            followAction.setTag(position);
            praiseLayout.setTag(position);
            share.setTag(position);
            report.setTag(position);
            description.setTag(position);

            Answer answer = item.getAnswer();
            item.getUser();
            UserInfo userInfo = item.getUser().getUserInfo();
            // The avatar is reloaded only if the URL changed or nothing is drawn, so rebinding the
            // same user does not clear and reload the image.
            if (!avatar.isCurrentUrl(userInfo.getImageUrl()) || avatar.getDrawable() == null) {
                avatar.setScaleType(ImageView.ScaleType.FIT_XY);
                avatar.setImageBitmap(null);
                avatar.setUrl(ImageUrlHelper.toUserIconUrl(userInfo.getImageUrl()));
            }
            if (userInfo.isAuthUser()) {
                verifyBadge.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the badge keeps its space and the layout does not
                // shift between verified and unverified users.
                verifyBadge.setVisibility(View.INVISIBLE);
            }
            userName.setText(userInfo.getNickName());
            description.setText(userInfo.getIntroduction());
            createTime.setText(DateFormatUtil.formatTimestamp(AnswerAdapter.this.context, answer.getCreateTime()));

            // When logged in and the session token equals the answer author's uuid, the report
            // button becomes a delete button.
            boolean isQuestionOwner = UserSession.getInstance().isLoggedIn()
                    && UserSession.getInstance().getToken().equals(userInfo.getUuid());
            if (isQuestionOwner) {
                report.setText(AnswerAdapter.this.context.getString(R.string.activity_answer_delete));
            } else {
                report.setText(AnswerAdapter.this.context.getString(R.string.activity_answer_report));
            }
            AnswerContentAdapter contentAdapter = (AnswerContentAdapter) answerList.getAdapter();
            contentAdapter.bindWrapper(item, position);

            CommentReplyAdapter commentAdapter = (CommentReplyAdapter) replyList.getAdapter();
            int commentCount = answer.getCommentCount();
            List<CommentWrapper> comments = item.getComments();
            // This reads as comments == null || (comments.isEmpty() && collapsedCount == -1). So
            // an empty list with a collapsed count of, for example, 3 still shows the reply area.
            if (comments == null || comments.isEmpty() && item.getCollapsedCount() == -1) {
                replyDivider.setVisibility(View.INVISIBLE);
                replyList.setVisibility(View.GONE);
            } else {
                replyDivider.setVisibility(View.VISIBLE);
                replyList.setVisibility(View.VISIBLE);
                commentAdapter.setData(commentCount, item.getCollapsedCount(), comments, position,
                        item.getUser().getUserInfo().getUuid(), likeStateMap);
            }

            if (item.isCurrentUserLiked()) {
                praiseIcon.setSelected(true);
                praiseCount.setSelected(true);
            } else {
                praiseIcon.setSelected(false);
                praiseCount.setSelected(false);
            }

            // Row 0 always shows the like animation view. Any other row shows it only once per
            // pending entry, which is then removed.
            if (position == 0) {
                likeAnimation.setVisibility(View.VISIBLE);
            } else if (pendingAnimations.get(position) != null) {
                likeAnimation.setVisibility(View.VISIBLE);
                pendingAnimations.remove(position);
            } else {
                likeAnimation.setVisibility(View.INVISIBLE);
            }

            praiseCount.setText(answer.getLikeCount() + "");
        }
    }

    void startDownload(String downLoadUrl) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra("download_url", downLoadUrl);
        context.startService(intent);
        ToastUtils.show(R.string.setting_download_new_version_tip);
    }

    /**
     * Builds the long-press dialog for an answer (isAnswer true) or for one of its comments. The
     * menu changes depending on whether the content belongs to the current user.
     */
    void showReplyDialog(final int position, int subPosition, boolean isAnswer) {
        String commentOwnerName = null;
        String content = null;
        String commentId = null;
        boolean isCurrentUser = false;
        String currentUserId = null;
        String replyName = null;
        // A NullPointerException anywhere in these chains is caught and printed. The fields not
        // yet set keep their defaults (null, or false for isCurrentUser), and the dialog is still
        // shown.
        try {
            // With no user info the id is empty, so isCurrentUser stays false unless commentId is
            // also empty.
            currentUserId = UserSession.getInstance().getUserInfo() != null ?
                    UserSession.getInstance().getUserInfo().getUuid() : "";
            if (isAnswer) {
                AnswerWrapper answerWrapper = getAnswer(position);
                if (answerWrapper == null) {
                    return;
                }
                commentId = answerWrapper.getUser().getUserInfo().getUuid();
                commentOwnerName = answerWrapper.getUser().getUserInfo().getNickName();
                content = answerWrapper.getAnswer().getContent();
            } else {
                CommentWrapper commentWrapper = getComment(position, subPosition);
                if (commentWrapper == null) {
                    return;
                }
                commentId = commentWrapper.getUserInfo().getUuid();
                commentOwnerName = commentWrapper.getUserInfo().getNickName();
                content = commentWrapper.getComment().getContent();
                // The reply target is named only if it is not the answer author. A comment
                // replying to the answer author therefore shows just its owner and content.
                if (commentWrapper.getReplyUserInfo() != null
                        && !commentWrapper.getReplyUserInfo().getUuid()
                        .equals(getAnswer(position).getUser().getUserInfo().getUuid())) {
                    replyName = commentWrapper.getReplyUserInfo().getNickName();
                }
            }
            isCurrentUser = currentUserId.equals(commentId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // For the current user's own content setHideVulgar(true) is set, and for anyone else's
        // setHideRemove(true).
        CommentOperateDialog dialog = new CommentOperateDialog.CommentOperateDialogBuilder(context)
                .setHideVulgar(isCurrentUser).setHideRemove(!isCurrentUser).build();
        StringBuilder sb = new StringBuilder();
        sb.append(commentOwnerName);
        if (!TextUtils.isEmpty(replyName)) {
            sb.append(replyText).append(replyName);
        }
        sb.append("").append(content);
        dialog.setOnClickListener(atListener);
        dialog.setOnCancelListener(new AnswerCancelListener(this));
        // Position and sub-position go to the dialog, so atListener gets them back when an option
        // is picked.
        dialog.showDialog(sb, position, subPosition);
    }

    void showCommentDialog(final int position, int subPosition) {
        EventTracker.logEvent("", new String[0]);
        CommentOperateDialog dialog = new CommentOperateDialog.CommentOperateDialogBuilder(context)
                .setDialogType(1).setAnswerMode(true).build();
        dialog.setOnClickListener(atListener);
        dialog.setOnCancelListener(new AnswerDialogCancelListener(this));
        dialog.showDialog("", position, subPosition);
    }

    final void copyText(int position, int subPosition) {
        // A sub-position above -1 copies that comment's text. Otherwise the answer's text items
        // are copied.
        if (subPosition > -1) {
            CommentWrapper commentWrapper = getComment(position, subPosition);
            if (commentWrapper != null) {
                ClipboardManager clipboardManager = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, commentWrapper.getComment().getContent());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.show(context, R.string.comment_copy_success);
            }
        } else {
            AnswerWrapper answerWrapper = getAnswer(position);
            if (answerWrapper != null) {
                ClipboardManager clipboardManager = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                StringBuilder sb = new StringBuilder();
                List<AnswerItem> items = answerWrapper.getItems();
                // Only AnswerTextItem parts are copied, joined with no separator, so other content
                // items add nothing to the copied text.
                for (AnswerItem item : items) {
                    if (item instanceof AnswerTextItem) {
                        sb.append(((AnswerTextItem) item).getText());
                    }
                }
                ClipData clipData = ClipData.newPlainText(null, sb.toString());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.show(context, R.string.comment_copy_success);
            }
        }
    }

    final void showReportDialog(final int position, final int subPosition) {
        // The popup needs an Activity window to anchor to, so nothing is shown for any other
        // context.
        if (context instanceof Activity) {
            AnswerWrapper wrapper = getAnswer(position);
            if (wrapper != null && wrapper.getAnswer() != null) {
                EventTracker.logEvent("", new String[]{});
            }
            Activity activity = (Activity) context;
            BottomOptionPopup popup = BottomOptionPopup.create(context)
                    .hideTitle()
                    .addOption(R.string.report_type_porn)
                    .addOption(R.string.report_type_reaction)
                    .addOption(R.string.report_type_infringe)
                    .addOption(R.string.report_type_advertise)
                    .addOption(R.string.report_type_other)
                    .setCancelOption(R.string.user_main_ppw_cancel)
                    .setOnOptionClickListener(new AnswerPopupItemListener(this,
                            position, subPosition))
                    .show();
            popup.showAt(activity.getWindow().getDecorView());
        }
    }

    // Returns true only when a comment report was handled
    boolean reportItem(int position, int commentPos, int checkedResId) {
        boolean authInvalid = true;
        int reportType = 0;
        // Turns the chosen option's string resource into a report code. For example,
        // report_type_other gives 1, and an unknown id keeps 0, so nothing is submitted.
        switch (checkedResId) {
            case R.string.report_type_porn:
                reportType = 11;
                break;
            case R.string.report_type_reaction:
                reportType = 12;
                break;
            case R.string.report_type_infringe:
                reportType = 13;
                break;
            case R.string.report_type_advertise:
                reportType = 14;
                break;
            case R.string.report_type_other:
                reportType = 1;
                break;
            default:
                break;
        }
        if (reportType > 0) {
            String text = context.getString(checkedResId);
            EventTracker.logEvent("", new String[]{});
            // Comment reports go through submitFeedback marked "Comment". authInvalid stays true
            // even if the comment is not found.
            if (commentPos > -1) {
                CommentWrapper wrapper = getComment(position, commentPos);
                if (wrapper != null) {
                    FeedbackReporter.submitFeedback(reportType, Long.toString(wrapper.getComment().getCommentId()),
                            "Comment", text);
                    ToastUtils.show(R.string.activity_answer_do_report_success);
                }
            } else {
                AnswerWrapper wrapper = getAnswer(position);
                if (wrapper != null) {
                    // Answer reports go through submitReport marked "Answer". This branch always
                    // returns false, even after a report is sent.
                    FeedbackReporter.submitReport(reportType, Long.toString(wrapper.getAnswer().getAnswerId()),
                            "Answer", text);
                    ToastUtils.show(R.string.activity_answer_do_report_success);
                }
                authInvalid = false;
            }
        } else {
            authInvalid = false;
        }
        return authInvalid;
    }

    /**
     * Returns null for a negative sub-position, a missing answer, a null comment list or a
     * sub-position past the end.
     */
    final CommentWrapper getComment(int position, int subPosition) {
        if (subPosition > -1) {
            AnswerWrapper wrapper = getAnswer(position);
            if (wrapper != null) {
                List<CommentWrapper> comments = wrapper.getComments();
                if (comments != null && subPosition < comments.size()) {
                    return comments.get(subPosition);
                }
            }
        }
        return null;
    }
}
