/*
 * Drives a list of book comments split into an optional wonderful section and a normal section,
 * each led by a title row, where every comment row holds a nested RecyclerView of its replies. All
 * comments sit in one list, with wonderful ones first and wonderfulCount marking where the normal
 * ones begin. The same comment can appear in both sections, so adding a reply, liking and deleting
 * each look up the twin in the other section and update it too. Taps and long presses on rows and
 * replies go to an ItemActionListener, to an operate dialog that offers copy, delete and report,
 * or to a report popup. Loading all replies is a request and response pair matched through the
 * request id kept in pendingReplyIds.
 */
package com.netease.snailread.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.analytics.SkinDataPath;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.IntPair;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.FeedbackReporter;
import com.netease.snailread.view.BottomOptionPopup;
import com.netease.snailread.view.CommentOperateDialog;
import com.netease.view.CircleBorderImage;
import com.netease.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the row click listeners, the reply adapter's listener and the operate dialog's
 * listener, so every gesture from a row, a reply or a dialog lands in this one object.
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, CommentReplyAdapter.OnReplyClickListener, CommentOperateDialog.OnCommentActionListener {
    /**
     * Gap below a reply in the nested list: 6dp converted to pixels in the constructor and passed
     * to ReplyItemDividerDecoration.
     */
    protected int replyDividerHeight;
    protected int dividerColor;
    /**
     * One map owned here and handed to each row's CommentReplyAdapter in bindComment, so all rows
     * read and write the same entries.
     */
    private Map<IntPair, Boolean> expandedStateMap;
    /**
     * Subtracted from the comment divider under a reply list, but only on API levels below 21 (see
     * createViewHolder).
     */
    protected int lastReplyInset;
    /**
     * Six times unitHeight; on a density of 2.0 this is 6 * 112 = 672 pixels.
     */
    private int maxHeight;
    boolean showDivider;
    private int unitHeight;
    protected Context context;
    /**
     * One pool shared by the reply lists of all comment rows, so reply views can move between rows
     * as rows are recycled.
     */
    protected RecyclerView.RecycledViewPool replyRecycledPool;
    /**
     * Set by likeCommentAt, which changes model data without calling notifyDataSetChanged.
     */
    protected boolean dataChanged = false;
    protected int commentDividerHeight;
    protected ExpandableTextView.OnExpandStateChangeListener expandStateListener;
    /**
     * Maps the request id returned by requestMoreReplies to the parent comment id, for requests
     * still waiting on onMoreRepliesLoaded or onMoreRepliesFailed.
     */
    protected SparseArray<Long> pendingReplyIds;
    /**
     * When null, clicks and long presses on rows are ignored and no reply or delete request goes
     * out.
     */
    private ItemActionListener itemActionListener;
    private int pendingPosition;
    /**
     * Text placed between the author's name and the replied user's name in the popup text built by
     * showReplyPopup.
     */
    private String replyLabel;
    /**
     * Expand flags per list position, handed to ExpandableTextView.setText together with the
     * position.
     */
    private SparseBooleanArray expandedFlags;
    /**
     * Stored by reference, not copied, so removals in deleteComment change the caller's list.
     * Wonderful comments take indices 0 to wonderfulCount - 1 and normal ones follow.
     */
    private List<CommentWrapper> comments;
    /**
     * Both the number of wonderful comments and the index where the normal section starts; zero
     * means there is no wonderful section and only one title row.
     */
    private int wonderfulCount = 0;
    /**
     * Count shown in the normal section title; raised by addReply and lowered by deleteComment.
     */
    private int totalCount = 0;
    /**
     * Positions whose like animation was started in onClick; bindComment keeps the animation view
     * visible once for each, then clears the entry.
     */
    private SparseArray<Integer> likeAnimatedPositions = new SparseArray();

    /**
     * Converts the fixed dp sizes to whole pixels with the screen density, truncating; on a
     * density of 2.0, 6dp gives 12 and 12dp gives 24.
     */
    public CommentAdapter(Context context, List<CommentWrapper> comments) {
        this.context = context;
        this.replyLabel = this.context.getString(R.string.book_detail_comment_reply);
        this.expandedFlags = new SparseBooleanArray();
        this.showDivider = true;
        this.pendingReplyIds = new SparseArray();
        this.comments = comments;
        this.replyDividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics());
        this.commentDividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, context.getResources().getDisplayMetrics());
        this.lastReplyInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics());
        this.unitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0F, context.getResources().getDisplayMetrics());
        // Example: 56dp at density 1.5 is 84 pixels, so maxHeight is 504.
        this.maxHeight = 6 * this.unitHeight;
        this.dividerColor = context.getResources().getColor(R.color.book_comment_reply_divider_color);
        this.replyRecycledPool = new RecyclerView.RecycledViewPool();
        // Lets the shared pool hold up to 20 reply views of view type 0 instead of the default
        // limit.
        this.replyRecycledPool.setMaxRecycledViews(0, 20);
        this.expandedStateMap = new HashMap();
    }

    /**
     * Values of zero or below are ignored, so this cannot reset a count to zero. getCount and
     * getItemViewType read wonderfulCount, so the list layout only follows a new value after the
     * next notifyDataSetChanged.
     */
    public void setCounts(int wonderfulCount, int totalCount) {
        if (wonderfulCount > 0) {
            this.wonderfulCount = wonderfulCount;
        }

        if (totalCount > 0) {
            this.totalCount = totalCount;
        }

    }

    public int getWonderfulCount() {
        return this.wonderfulCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Resolves the tapped reply, or the top comment when replyIndex is -1, through getWrapper and
     * forwards the tap. Type 1 means the reply author's avatar, type 2 the replied user, and
     * anything else the content, which sends the author's nickname and the reply's own comment id.
     */
    @Override
    public void onReplyClick(View replyView, int position, int replyIndex, int clickType) {
        if (this.itemActionListener != null) {
            CommentWrapper wrapper = this.getWrapper(position, replyIndex);
            if (wrapper != null) {
                UserInfo user;
                if (1 == clickType) {
                    user = wrapper.getUser();
                    this.itemActionListener.onAvatarClick(replyView, position, user);
                } else if (2 == clickType) {
                    user = wrapper.getRepliedUser();
                    this.itemActionListener.onAvatarClick(replyView, position, user);
                } else {
                    UserInfo userInfo = wrapper.getUser();
                    this.itemActionListener.onContentClick(replyView, position, userInfo.getNickName(), wrapper.getComment().getCommentId());
                }
            }
        }

    }

    /**
     * Long press on a reply opens the same operate dialog as a long press on a top comment, with
     * the reply's index.
     */
    @Override
    public void onReplyLongClick(int position, int replyIndex) {
        CommentWrapper commentWrapper = this.getWrapper(position, replyIndex);
        if (commentWrapper != null) {
            this.showReplyPopup(position, replyIndex, commentWrapper);
        }

    }

    /**
     * Asks the listener to load every reply of the comment at commentPosition. The returned
     * request id is stored against the parent id so the later result can be matched to its
     * comment.
     */
    @Override
    public void onReplyAllClick(View view, int commentPosition, int replyPosition) {
        CommentWrapper wrapper = (CommentWrapper) this.getItem(commentPosition);
        if (wrapper != null) {
            Comment comment = wrapper.getComment();
            long parentCommentId = comment.getCommentId();
            // indexOfValue returns -1 when the parent id is not among the pending values; only
            // then is a new request sent, so a second tap while one is outstanding does nothing.
            if (this.pendingReplyIds.indexOfValue(parentCommentId) <= -1) {
                int count = 0;
                if (this.itemActionListener != null) {
                    count = this.itemActionListener.requestMoreReplies(view, replyPosition, parentCommentId, comment.getReplyCount());
                    this.pendingReplyIds.put(count, parentCommentId);
                }
            }
        }

    }

    /**
     * Builds and shows the operate dialog for a comment or reply, choosing its options by whether
     * the signed-in user wrote it.
     */
    private void showReplyPopup(int position, int replyIndex, CommentWrapper commentWrapper) {
        boolean isCurrentUser;

        // With no signed-in user, an empty id is compared instead; a null author or id throws
        // NullPointerException, which is caught and read as not the current user.
        try {
            isCurrentUser = (UserSession.getInstance().getUserInfo() != null ? UserSession.getInstance().getUserInfo().getUuid() : "")
                    .equals(commentWrapper.getUser().getUuid());
        } catch (NullPointerException e) {
            e.printStackTrace();
            isCurrentUser = false;
        }

        // The author sees the remove option and not the vulgar option; anyone else sees the
        // reverse.
        CommentOperateDialog dialog = (new CommentOperateDialog.CommentOperateDialogBuilder(this.context)).setHideVulgar(isCurrentUser).setHideRemove(!isCurrentUser).build();
        StringBuilder builder = new StringBuilder();
        builder.append(commentWrapper.getUser().getNickName());
        // Adds the reply label and the replied user's name only when the reply targets someone
        // other than the top comment's author, looked up from the row at position.
        if (commentWrapper.getRepliedUser() != null && !commentWrapper.getRepliedUser().getUuid().equals(((CommentWrapper) this.getItem(position)).getUser().getUuid())) {
            builder.append(this.replyLabel).append(commentWrapper.getRepliedUser().getNickName());
        }

        builder.append("").append(commentWrapper.getComment().getContent());
        // Choices made in the dialog come back to onClick(int, int, int, int) with the same
        // position and replyIndex given to showDialog.
        dialog.setOnClickListener(this);
        dialog.setOnCancelListener(new CommentAdapterCancelListener(this));
        dialog.showDialog(builder, position, replyIndex);
    }

    /**
     * Looks up the parent id recorded for requestId and drops the entry. When the response carries
     * a reply list, every top-level wrapper with that id gets its children replaced by the full
     * list.
     */
    public void onMoreRepliesLoaded(int requestId, CommentList comment) {
        long parentCommentId = this.pendingReplyIds.get(requestId);
        this.pendingReplyIds.remove(requestId);
        List replies = comment.getComments();
        if (replies != null) {

            // No break after a match: a comment shown in both sections appears twice in the list,
            // and both copies get the full replies.
            for (CommentWrapper wrapper : this.comments) {
                if (wrapper.getComment().getCommentId() == parentCommentId) {
                    wrapper.getChildren().clear();
                    wrapper.getChildren().addAll(replies);
                    // Set to -1 after a full load; bindComment hides the reply list only when the
                    // children are empty and this value is -1.
                    wrapper.setCollapsedCount(-1);
                    this.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Drops the pending entry so the same comment can be requested again, then picks the toast
     * text from whether the network is connected.
     */
    public void onMoreRepliesFailed(int requestId, int errorCode, String errorMessage) {
        this.pendingReplyIds.remove(requestId);
        int id;
        if (!NetworkUtil2.isNetworkConnected()) {
            id = R.string.get_comment_more_reply_failed_by_no_network;
        } else {
            id = R.string.get_comment_more_reply_failed_by_unknown;
        }

        ToastUtils.showToast(this.context, id);
    }

    /**
     * A replyIndex of -1 or below returns the top comment at the list position; otherwise returns
     * the reply at that index, or null when the row has no comment or the index is past the reply
     * list.
     */
    private CommentWrapper getWrapper(int position, int replyIndex) {
        CommentWrapper wrapper = null;
        if (replyIndex > -1) {
            CommentWrapper commentWrapper = (CommentWrapper) this.getItem(position);
            if (commentWrapper != null) {
                List<CommentWrapper> replies = commentWrapper.getChildren();
                if (replies != null && replyIndex < replies.size()) {
                    wrapper = replies.get(replyIndex);
                }
            }
        } else {
            wrapper = (CommentWrapper) this.getItem(position);
        }

        return wrapper;
    }

    /**
     * Appends a newly posted reply under its parent comment and under the parent's twin in the
     * other section, raises totalCount by one and refreshes the list.
     */
    public void addReply(long parentCommentId, int commentPosition, CommentWrapper wrapper) {
        if (wrapper != null) {
            CommentWrapper parentWrapper = (CommentWrapper) this.getItem(commentPosition);
            // Falls back to a search by id when the position no longer maps to a comment.
            if (parentWrapper == null) {
                parentWrapper = this.findWrapperById(parentCommentId);
            }

            if (this.appendReply(parentWrapper, wrapper)) {
                // From here commentPosition is an index in comments rather than a list position;
                // for example, with wonderfulCount 2, list position 4 becomes index 2, which is in
                // the normal section.
                commentPosition = this.toCommentPosition(commentPosition);
                // Counted once even when the reply is also appended to a twin.
                ++this.totalCount;
                long id = parentWrapper.getComment().getCommentId();
                int targetPosition;
                // the same comment may appear in both the wonderful and the normal section
                if (commentPosition >= this.wonderfulCount) {
                    targetPosition = this.findReplyIndex(0, this.wonderfulCount, id);
                } else {
                    targetPosition = this.findReplyIndex(this.wonderfulCount, this.comments.size(), id);
                }

                // The same reply object is added to the twin's children, and the twin's reply
                // count goes up as well.
                if (targetPosition > -1) {
                    CommentWrapper targetWrapper = this.comments.get(targetPosition);
                    this.appendReply(targetWrapper, wrapper);
                }

                this.notifyDataSetChanged();
                ToastUtils.showToast(this.context, R.string.book_detail_comment_reply_commit_succeed);
            }
        }

    }

    /**
     * Adds one like to the comment with this id in each section where it appears. Returns true if
     * at least one copy was updated; a non-positive id updates nothing and returns false.
     */
    public boolean likeCommentById(long commentId) {
        int result = 0;
        int wonderfulPosition;
        if (commentId > 0L) {
            wonderfulPosition = this.findReplyIndex(0, this.wonderfulCount, commentId);
            if (this.likeCommentAt(wonderfulPosition)) {
                ++result;
            }

            if (this.likeCommentAt(this.findReplyIndex(this.wonderfulCount, this.comments.size(), commentId))) {
                ++result;
            }
        }

        if (result <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Bounds check also covers the -1 that findReplyIndex returns when nothing matches. Marks the
     * comment liked by the current user and raises its like count by one.
     */
    private boolean likeCommentAt(int position) {
        if (position >= 0 && position < this.comments.size()) {
            CommentWrapper wrapper = this.comments.get(position);
            if (wrapper != null) {
                Comment comment = wrapper.getComment();
                comment.setLikeCount(comment.getLikeCount() + 1);
                wrapper.setCurrentUserLiked(true);
                // No refresh is triggered here, so callers must call notifyDataSetChanged to show
                // the new count.
                this.dataChanged = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the children list on first use, appends the reply and raises the parent's reply
     * count by one. Returns false, changing nothing, if either argument is null.
     */
    private boolean appendReply(CommentWrapper parentWrapper, CommentWrapper commentWrapper) {
        boolean result = false;
        if (parentWrapper != null && commentWrapper != null) {
            List<CommentWrapper> replies = parentWrapper.getChildren();
            if (replies == null) {
                replies = new ArrayList();
                parentWrapper.setChildren((List) replies);
            }

            ((List) replies).add(commentWrapper);
            Comment comment = parentWrapper.getComment();
            if (comment != null) {
                comment.setReplyCount(comment.getReplyCount() + 1);
            }

            result = true;
        }

        return result;
    }

    /**
     * Linear scan returning the first wrapper whose comment has this id, so for a comment in both
     * sections it returns the wonderful copy. Returns null on an empty list or no match.
     */
    private CommentWrapper findWrapperById(long commentId) {
        if (this.comments != null && this.comments.size() > 0) {
            Iterator<CommentWrapper> iterator = this.comments.iterator();

            while (iterator.hasNext()) {
                CommentWrapper wrapper = iterator.next();
                if (wrapper.getComment() != null && wrapper.getComment().getCommentId() == commentId) {
                    return wrapper;
                }
            }
        }

        return null;
    }

    /**
     * Avatar and user name views carry their position under the trend_iv_tag key, while content
     * and praise views carry it as the plain tag (see bindComment); that split decides which
     * branch handles the click.
     */
    @Override
    public void onClick(View view) {
        if (this.itemActionListener != null) {
            int pos;
            if (view.getTag(R.id.trend_iv_tag) instanceof Integer) {
                pos = (Integer) view.getTag(R.id.trend_iv_tag);
                CommentWrapper wrapper = (CommentWrapper) this.getItem(pos);
                if (wrapper != null) {
                    this.itemActionListener.onAvatarClick(view, pos, wrapper.getUser());
                }
            } else if (view.getTag() instanceof Integer) {
                pos = (Integer) view.getTag();
                CommentWrapper wrapper = (CommentWrapper) this.getItem(pos);
                if (wrapper == null) {
                    return;
                }

                switch (view.getId()) {
                    case R.id.ll_praise:
                        if (!wrapper.isCurrentUserLiked()) {
                            try {
                                ViewParent animParent = view.getParent().getParent();
                                // The animation is shown only with a network connection; any
                                // failure finding or starting it is caught and printed so the like
                                // request below still goes out.
                                if (animParent instanceof View && NetworkUtil2.isNetworkConnected()) {
                                    LottieAnimationView animView = (LottieAnimationView) ((View) animParent).findViewById(R.id.lottie_like);
                                    animView.setAnimation(SkinDataPath.getSkinDataFile());
                                    animView.setVisibility(View.VISIBLE);
                                    animView.playAnimation();
                                    // Remembers the position so the next bindComment for it keeps
                                    // the animation view visible instead of hiding it.
                                    this.likeAnimatedPositions.put(pos, pos);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Sent even without a network; taps on an already liked comment send
                            // nothing.
                            this.itemActionListener.onLikeRequested(view, pos, wrapper.getComment().getCommentId());
                        }
                        break;
                    case R.id.tv_content:
                        this.itemActionListener.onContentClick(view, pos, wrapper.getUser().getNickName(), wrapper.getComment().getCommentId());
                }
            }
        }

    }

    /**
     * Registered only on the content view, whose plain tag holds the list position. Opens the
     * operate dialog for the top comment, with -1 as the reply index.
     */
    @Override
    public boolean onLongClick(View view) {
        if (this.itemActionListener == null) {
            return false;
        } else {
            int position = (Integer) view.getTag();
            CommentWrapper wrapper = (CommentWrapper) this.getItem(position);
            if (wrapper != null) {
                this.showReplyPopup(position, -1, wrapper);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Handles the operate dialog's choices. Area 0 copies the text, area 2 opens the report popup,
     * and area 1 with item 0 opens a second dialog of type 1 while item 1 asks the listener to
     * delete. Each path logs an analytics event.
     */
    @Override
    public void onClick(int clickAreaId, int commentPosition, int replyIndex, int itemId) {
        if (clickAreaId != 0) {
            if (1 == clickAreaId) {
                if (itemId == 0) {
                    EventTracker.logEvent("", new String[0]);
                    CommentOperateDialog dialog = (new CommentOperateDialog.CommentOperateDialogBuilder(this.context)).setDialogType(1).build();
                    dialog.setOnClickListener(this);
                    dialog.setOnCancelListener(new CommentCancelListener(this));
                    dialog.showDialog("", commentPosition, replyIndex);
                } else if (itemId == 1) {
                    if (this.itemActionListener != null) {
                        this.itemActionListener.onReplyDeleteRequested(commentPosition, replyIndex);
                    }

                    EventTracker.logEvent("", new String[0]);
                }
            } else if (2 == clickAreaId) {
                this.showReportDialog(commentPosition, replyIndex);
                EventTracker.logEvent("", new String[0]);
            }
        } else {
            this.copyReplyText(commentPosition, replyIndex);
            EventTracker.logEvent("", new String[0]);
        }

    }

    /**
     * Needs an Activity to anchor the popup on its window's decor view; with any other context
     * nothing is shown. The five report options are listed by string id.
     */
    private void showReportDialog(final int position, final int replyIndex) {
        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            BottomOptionPopup.create(this.context).hideTitle().addOption(R.string.report_type_porn).addOption(R.string.report_type_reaction).addOption(R.string.report_type_infringe).addOption(R.string.report_type_advertise).addOption(R.string.report_type_other).setCancelOption(R.string.user_main_ppw_cancel).setOnOptionClickListener(new CommentMenuListener(this, position, replyIndex)).show().showAt(activity.getWindow().getDecorView());
        }

    }

    /**
     * Turns a report option's string id into a reason code and submits the report for the comment
     * or reply. Unknown ids give a reason of 0 and return false with nothing sent. True is
     * returned for any known id, even if getWrapper finds nothing and no report is sent.
     */
    boolean reportReply(int commentPosition, int replyIndex, int stringId) {
        int reason = 0;
        switch (stringId) {
            case R.string.report_type_advertise:
                reason = 14;
                break;
            case R.string.report_type_infringe:
                reason = 13;
                break;
            case R.string.report_type_other:
                reason = 1;
                break;
            case R.string.report_type_porn:
                reason = 11;
                break;
            case R.string.report_type_reaction:
                reason = 12;
        }

        if (reason > 0) {
            String reasonString = this.context.getString(stringId);
            EventTracker.logEvent("", new String[0]);
            CommentWrapper wrapper = this.getWrapper(commentPosition, replyIndex);
            if (wrapper != null) {
                FeedbackReporter.submitFeedback(reason, Long.toString(wrapper.getComment().getCommentId()), "", reasonString);
                ToastUtils.showToast(R.string.activity_bookreview_detail_do_report_success);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the content of the comment, or of the reply when replyIndex is -1 or above, to the
     * clipboard as plain text and confirms with a toast. Nothing happens if getWrapper finds
     * nothing.
     */
    private void copyReplyText(int position, int replyIndex) {
        CommentWrapper wrapper = this.getWrapper(position, replyIndex);
        if (wrapper != null) {
            ClipboardManager manager = (ClipboardManager) this.context.getSystemService("");
            manager.setPrimaryClip(ClipData.newPlainText(null, wrapper.getComment().getContent()));
            ToastUtils.showToast(this.context, R.string.comment_copy_success);
        }

    }

    /**
     * Removes a comment or one reply if userId matches its author, removes the twin in the other
     * section, adjusts the counts and refreshes. Returns the deleted item's id, or 0 when offline,
     * when nothing matched or when the user is not the author.
     */
    public long deleteComment(Context context, int commentPosition, int replyIndex, String userId) {
        long commentId = 0L;
        if (!NetworkUtil2.isNetworkConnected()) {
            ToastUtils.showToast(context, R.string.comment_delete_faild_by_no_network);
        } else {
            CommentWrapper commentWrapper = (CommentWrapper) this.getItem(commentPosition);
            // Taken before the removal, so the section check below uses the position the comment
            // had when it was tapped.
            int page = this.toCommentPosition(commentPosition);
            if (commentWrapper != null) {
                if (replyIndex > -1) {
                    commentId = commentWrapper.getChildren().get(replyIndex).getComment().getCommentId();
                } else {
                    commentId = commentWrapper.getComment().getCommentId();
                }
            }

            // badge is how many comments left the total: 1 for a reply, or 1 plus the reply count
            // for a top comment. A null wrapper gives 0, which shows the not-owner toast.
            int badge = this.removeReply(commentWrapper, replyIndex, userId);
            if (badge > 0) {
                long tagetId;
                int index;
                // Without a wonderful section, no twin can exist and no search is made.
                if (this.wonderfulCount > 0) {
                    if (page < this.wonderfulCount) {
                        // Removing a wonderful top comment shifts the normal section down by one
                        // index, so wonderfulCount is lowered before the search to keep the
                        // boundary aligned. Example: in [A, B, C, A2, D] with wonderfulCount 2,
                        // removing A leaves [B, C, A2, D], wonderfulCount 1, and the search from 1
                        // finds A2 at index 2.
                        if (replyIndex == -1) {
                            --this.wonderfulCount;
                        }

                        tagetId = commentWrapper.getComment().getCommentId();
                        index = this.findReplyIndex(this.wonderfulCount, this.comments.size(), tagetId);
                        if (index > -1) {
                            this.removeReply(this.comments.get(index), replyIndex, userId);
                        }
                    } else {
                        tagetId = commentWrapper.getComment().getCommentId();
                        index = this.findReplyIndex(0, this.wonderfulCount, tagetId);
                        // wonderfulCount is lowered only when a top-level twin was really removed
                        // from the wonderful section.
                        if (index > -1 && this.removeReply(this.comments.get(index), replyIndex, userId) > 0 && replyIndex == -1) {
                            --this.wonderfulCount;
                        }
                    }
                }

                // Only the first removal's badge is subtracted, so a twin's removal does not count
                // twice.
                this.totalCount -= badge;
                this.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(context, R.string.comment_delete_faild_by_not_owner);
                commentId = 0L;
            }
        }

        return commentId;
    }

    /**
     * Returns how many comments were removed (0 when nothing was), removing only items whose
     * author uuid equals userId. An index of -1 or below means the top comment, which is taken out
     * of the comments list.
     */
    private int removeReply(CommentWrapper wrapper, int index, String userId) {
        int badge = 0;
        if (wrapper == null) {
            return badge;
        } else {
            if (index > -1) {
                List<CommentWrapper> replies = wrapper.getChildren();
                if (replies == null || index >= replies.size()) {
                    return badge;
                }

                int collapsedCount = wrapper.getCollapsedCount();
                CommentWrapper reply = replies.get(index);
                if (reply != null && reply.getUser().getUuid().equals(userId)) {
                    replies.remove(index);
                    // Replies before collapsedCount are the ones it counts, so removing one of
                    // them lowers it to keep the same replies inside that range.
                    if (index < collapsedCount) {
                        wrapper.setCollapsedCount(collapsedCount - 1);
                    }

                    badge = 1;
                    Comment comment = wrapper.getComment();
                    // Never lowered below zero, even if the stored count was already out of step
                    // with the list.
                    if (comment.getReplyCount() > 0) {
                        comment.setReplyCount(comment.getReplyCount() - 1);
                    }
                }
            } else if (wrapper.getUser().getUuid().equals(userId)) {
                // Example: a top comment with a reply count of 4 gives a badge of 5.
                badge = 1 + wrapper.getComment().getReplyCount();
                this.comments.remove(wrapper);
            }

            return badge;
        }
    }

    /**
     * Despite its name, searches top-level comments, not replies, for the first id match in
     * [start, min(stop, size)). Returns -1 if start is outside the list or nothing matches; for
     * example, a start equal to the list size gives -1.
     */
    private int findReplyIndex(int start, int stop, long targetId) {
        int length = this.comments.size();
        if (start >= 0 && start < length) {
            for (int i = start; i < length && i < stop; ++i) {
                if (this.comments.get(i).getComment().getCommentId() == targetId) {
                    start = i;
                    return start;
                }
            }
        }

        start = -1;
        return start;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    public void setOnExpandStateChangeListener(ExpandableTextView.OnExpandStateChangeListener expandStateListener) {
        this.expandStateListener = expandStateListener;
    }

    /**
     * Zero rows for a null or empty list. Otherwise one title row plus one row per comment, plus
     * two more with a wonderful section. Example: 5 comments and wonderfulCount 2 give 8 rows, and
     * the last one maps past the list and gets type 1 from getItemViewType.
     */
    @Override
    public int getCount() {
        int length = 0;
        if (this.comments != null && this.comments.size() > 0) {
            length = this.comments.size() + 1;
            if (this.wonderfulCount > 0) {
                length += 2;
            }
        }

        return length;
    }

    /**
     * Returns null for positions whose index falls outside the list. Title rows subtract nothing
     * in toCommentPosition, so a title position can map to a comment at that same index.
     */
    @Override
    public Object getItem(int position) {
        position = this.toCommentPosition(position);
        return this.comments != null && position < this.comments.size() && position >= 0 ? this.comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Type 2 is a title, type 0 a comment, type 1 any position whose index has no wrapper or no
     * comment. Example with wonderfulCount 2: positions 0 and 3 are titles, 1 and 2 map to indices
     * 0 and 1, and 4 and later map to position minus 2.
     */
    @Override
    public int getItemViewType(int position) {
        int commentPosition = 2;
        if (this.wonderfulCount > 0) {
            if (position == 0 || position == this.wonderfulCount + 1) {
                return 2;
            }
            if (position <= this.wonderfulCount + 1) {
                commentPosition = 1;
            }
        } else {
            if (position == 0) {
                return 2;
            }
            commentPosition = 1;
        }

        position -= commentPosition;
        CommentWrapper commentWrapper = this.comments != null && position < this.comments.size() ? this.comments.get(position) : null;
        return commentWrapper != null && commentWrapper.getComment() != null ? 0 : 1;
    }

    /**
     * Maps a list position to an index in the comment list, skipping the section title rows.
     */
    public int toCommentPosition(int position) {
        int result = 0;
        // Example with wonderfulCount 2: positions 1 and 2 give 0 and 1, position 4 gives 2, and
        // the title positions 0 and 3 come back unchanged. Without a wonderful section, every
        // position above 0 loses 1.
        if (this.wonderfulCount > 0) {
            if (position <= 0 || position >= this.wonderfulCount + 1) {
                if (position > this.wonderfulCount + 1) {
                    result = 2;
                } else {
                    result = 0;
                }
            } else {
                result = 1;
            }
        } else if (position > 0) {
            result = 1;
        } else {
            result = 0;
        }

        return position - result;
    }

    /**
     * True only for comment rows in positions 1 to wonderfulCount; with no wonderful section this
     * is always false, since position 0 is a title.
     */
    public boolean isTopComment(int position) {
        return this.getItemViewType(position) == 0 && position <= this.wonderfulCount;
    }

    /**
     * Comment and title rows reuse convertView and the holder stored in its tag; getViewTypeCount
     * of 3 keeps the ListView from handing a view of one type to another.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.getItemViewType(position)) {
            case 0: {
                CommentViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_book_comment, null);
                    holder = this.createViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (CommentViewHolder) convertView.getTag();
                }

                CommentWrapper wrapper = (CommentWrapper) this.getItem(position);
                this.bindComment(wrapper, holder, position);
                break;
            }
            case 1:
                // convertView is not reused for this type; a fresh view is inflated on every call.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_dynamic_update_mark, null);
                break;
            case 2: {
                TitleViewHolder titleHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_book_comment_title_layout, null);
                    titleHolder = new TitleViewHolder(convertView);
                    convertView.setTag(titleHolder);
                } else {
                    titleHolder = (TitleViewHolder) convertView.getTag();
                }

                if (titleHolder != null) {
                    this.bindTitle(titleHolder.titleView, position);
                }
                break;
            }
            default:
                break;
        }

        return convertView;
    }

    /**
     * Position 0 with a wonderful section gets the wonderful title built from wonderfulCount.
     * Every other title row, including position 0 when there is no wonderful section, gets the
     * normal title built from totalCount. A count of 0 shows the empty variant.
     */
    protected void bindTitle(TextView titleView, int position) {
        int expectedPosition = 0;
        int title;
        int emptyTitle;
        int count;
        if (position == 0 && this.wonderfulCount > 0) {
            expectedPosition = 1;
        } else {
            expectedPosition = 0;
        }

        if (expectedPosition != 0) {
            count = this.wonderfulCount;
            title = R.string.activity_comment_list_title_wonderful;
            emptyTitle = R.string.activity_comment_list_title_wonderful_empty;
        } else {
            count = this.totalCount;
            title = R.string.activity_comment_list_title_normal;
            emptyTitle = R.string.activity_comment_list_title_normal_empty;
        }

        if (count > 0) {
            titleView.setText(titleView.getContext().getString(title, new Object[]{JsonUtils.formatCount(count)}));
        } else {
            titleView.setText(emptyTitle);
        }

    }

    /**
     * Finds the row's views, sets this adapter as their click and long-click listener, and sets up
     * the nested reply list with its own CommentReplyAdapter, spacing decoration, layout manager
     * and the shared view pool. Runs once per inflated comment row.
     */
    protected CommentViewHolder createViewHolder(View convertView) {
        CommentViewHolder holder = new CommentViewHolder();
        holder.avatarImage = (CircleBorderImage) convertView.findViewById(R.id.iv_avatar);
        holder.verifyView = convertView.findViewById(R.id.view_verify);
        holder.praiseLayout = convertView.findViewById(R.id.ll_praise);
        holder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
        holder.userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
        holder.contentView = (ExpandableTextView) convertView.findViewById(R.id.tv_content);
        holder.contentView.setMaxCollapsedLines(10);
        holder.contentView.setContentTextColor(this.context.getResources().getColor(R.color.book_desk_dynamic_content_text_color));
        ExpandableTextView textView = holder.contentView;
        textView.setHiddenCollapsed(true);
        holder.contentView.setOnExpandStateChangeListener(new ExpandTextViewListener(this, textView));
        holder.praiseCountView = (TextView) convertView.findViewById(R.id.tv_praise);
        holder.dividerView = convertView.findViewById(R.id.view_item_divider);
        holder.replyRecyclerView = (RecyclerView) convertView.findViewById(R.id.all_reply);
        holder.avatarImage.setOnClickListener(this);
        holder.userNameView.setOnClickListener(this);
        holder.contentView.setOnClickListener(this);
        holder.contentView.setOnLongClickListener(this);
        holder.praiseLayout.setOnClickListener(this);
        // The reply list sits inside a list row, so its own nested scrolling is turned off.
        holder.replyRecyclerView.setNestedScrollingEnabled(false);
        CommentReplyAdapter adapter = new CommentReplyAdapter();
        adapter.setOnClickListener(this);
        holder.replyRecyclerView.setAdapter(adapter);
        int inset = 0;
        // A nonzero inset is passed only below API 21, which shortens the gap after a reply list
        // on those versions.
        if (Build.VERSION.SDK_INT < 21) {
            inset = this.lastReplyInset;
        }

        holder.replyRecyclerView.addItemDecoration(new ReplyItemDividerDecoration(this.replyDividerHeight, this.commentDividerHeight, inset));
        LinearLayoutManager layoutManager = new NestLinearLayoutManger(this.context);
        holder.replyRecyclerView.setLayoutManager(layoutManager);
        holder.replyRecyclerView.setRecycledViewPool(this.replyRecycledPool);
        // Makes the layout manager recycle reply views when the list is detached, returning them
        // to the shared pool for other rows.
        layoutManager.setRecycleChildrenOnDetach(true);
        holder.likeAnimationView = (LottieAnimationView) convertView.findViewById(R.id.lottie_like);
        return holder;
    }

    /**
     * Fills a comment row from its wrapper and tags the clickable views with the list position
     * that the click handlers read back. Returns without changes if either argument is null.
     */
    protected void bindComment(CommentWrapper wrapper, CommentViewHolder holder, int position) {
        if (wrapper != null && holder != null) {
            if (this.showDivider) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }

            Comment comment = wrapper.getComment();
            UserInfo user = wrapper.getUser();
            // The avatar is cleared and reloaded only when the URL differs or no image is set, so
            // rebinding the same user does not blank a loaded image.
            if (!holder.avatarImage.isCurrentUrl(user.getImageUrl()) || holder.avatarImage.getDrawable() == null) {
                holder.avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.avatarImage.setImageBitmap(null);
                holder.avatarImage.setUrl(ImageUrlHelper.toUserIconUrl(user.getImageUrl()));
            }

            // Two tag keys give onClick its branch: trend_iv_tag means an avatar tap, the plain
            // tag means a content or praise tap.
            holder.avatarImage.setTag(R.id.trend_iv_tag, position);
            holder.userNameView.setTag(R.id.trend_iv_tag, position);
            holder.contentView.setTag(position);
            holder.praiseLayout.setTag(position);
            if (user.isAuthUser()) {
                holder.verifyView.setVisibility(View.VISIBLE);
            } else {
                holder.verifyView.setVisibility(View.GONE);
            }

            holder.userNameView.setText(user.getNickName());
            holder.createTimeView.setText(DateFormatUtil.formatTimestamp(this.context, comment.getCreateTime()));
            holder.contentView.setText(comment.getContent(), this.expandedFlags, position);
            if (wrapper.isCurrentUserLiked()) {
                holder.praiseIcon.setSelected(true);
                holder.praiseCountView.setSelected(true);
            } else {
                holder.praiseIcon.setSelected(false);
                holder.praiseCountView.setSelected(false);
            }

            holder.praiseCountView.setText(comment.getLikeCount() + "");
            CommentReplyAdapter replyAdapter = (CommentReplyAdapter) holder.replyRecyclerView.getAdapter();
            int replyCount = comment.getReplyCount();
            List<CommentWrapper> replies = wrapper.getChildren();
            // && binds tighter than ||, so the list is hidden when there are no children, or when
            // the children are empty and collapsedCount is -1; an empty list with any other
            // collapsedCount is still shown.
            if (replies == null || replies.isEmpty() && wrapper.getCollapsedCount() == -1) {
                holder.replyRecyclerView.setVisibility(View.GONE);
            } else {
                holder.replyRecyclerView.setVisibility(View.VISIBLE);
                replyAdapter.setData(replyCount, wrapper.getCollapsedCount(), replies, position, wrapper.getUser().getUuid(), this.expandedStateMap);
            }

            // The row at position 0 always shows its animation view; other rows show it once after
            // a like tap in onClick, then go back to invisible.
            if (position == 0) {
                holder.likeAnimationView.setVisibility(View.VISIBLE);
            } else {
                Integer likePosition = this.likeAnimatedPositions.get(position);
                if (likePosition != null) {
                    holder.likeAnimationView.setVisibility(View.VISIBLE);
                    this.likeAnimatedPositions.remove(position);
                } else {
                    holder.likeAnimationView.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Holds a comment row's views so getView can skip findViewById on reuse; created only by
     * createViewHolder.
     */
    class CommentViewHolder {
        CircleBorderImage avatarImage;
        View verifyView;
        View praiseLayout;
        ImageView praiseIcon;
        TextView userNameView;
        TextView createTimeView;
        ExpandableTextView contentView;
        TextView praiseCountView;
        LottieAnimationView likeAnimationView;
        View dividerView;
        RecyclerView replyRecyclerView;

        CommentViewHolder() {
        }
    }

    /**
     * Sets the gap below each reply view from its view type and the next item's type; the last
     * item gets the default offset.
     */
    public static class ReplyItemDividerDecoration extends RecyclerView.ItemDecoration {
        private int replyDividerHeight;
        private int commentDividerHeight;
        private int commentBottomInset;

        public ReplyItemDividerDecoration(int replyDividerHeight, int commentDividerHeight, int commentBottomInset) {
            this.replyDividerHeight = replyDividerHeight;
            this.commentDividerHeight = commentDividerHeight;
            this.commentBottomInset = commentBottomInset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            // Stops before the last item so that adapter.getItemViewType(position + 1) is never
            // asked for a missing position.
            if (position > -1 && position < state.getItemCount() - 1) {
                int type = adapter.getItemViewType(position);
                if (type == 0) {
                    int next = position + 1;
                    int nextType = adapter.getItemViewType(next);
                    // Example: 24 pixels minus an inset of 12 gives 12 pixels of spacing below API
                    // 21; from API 21 the inset is 0 and the full 24 is used.
                    if (nextType == 1) {
                        outRect.set(0, 0, 0, this.commentDividerHeight - this.commentBottomInset);
                    } else {
                        outRect.set(0, 0, 0, this.replyDividerHeight);
                    }
                } else if (type == 1) {
                    outRect.set(0, 0, 0, this.commentDividerHeight);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            } else {
                super.getItemOffsets(outRect, view, parent, state);
            }

        }
    }

    /**
     * Receives the gestures the adapter does not handle itself; the adapter makes these calls only
     * when a listener is set.
     */
    public interface ItemActionListener {
        void onAvatarClick(View contentView, int position, UserInfo targetUser);

        void onContentClick(View contentView, int position, String userName, long commentId);

        void onLikeRequested(View heartView, int position, long commentId);

        /**
         * The returned value becomes the key in pendingReplyIds and must be the same id later
         * passed to onMoreRepliesLoaded or onMoreRepliesFailed.
         */
        int requestMoreReplies(View replyAllView, int commentPosition, long commentId, int replyCount);

        void onReplyDeleteRequested(int commentPosition, int replyIndex);
    }

    /**
     * Caches the title TextView of a title row in the row's tag, so bindTitle can set its text on
     * reuse.
     */
    private class TitleViewHolder {
        private TextView titleView;

        public TitleViewHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
