/*
 * Shows the replies to one comment as a list, optionally with one extra row at replyAllPosition
 * that shows how many replies are not listed. toDataPosition converts adapter positions to indices
 * in replies by skipping that extra row. Each reply row shows a spannable string whose names are
 * ReplySpans. A shared ReplyLinkMovement feeds touches through a GestureDetector to whichever span
 * was hit. The span finds its ReplyViewHolder in the widget's tag, and the holder reports page,
 * reply index and click type to OnReplyClickListener. Static strings and the color are loaded in
 * onCreateViewHolder and must be set before buildReplyText runs.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.IntPair;
import com.netease.snailread.entity.UserInfo;
import com.netease.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentReplyAdapter extends RecyclerView.Adapter {

    private OnReplyClickListener clickListener;
    /**
     * Page number stored in each row's tags and sent as groupPosition in every listener call.
     */
    int currentPage;
    /**
     * -1 means there is no extra row; otherwise it is that row's adapter position.
     */
    private int replyAllPosition = -1;
    private List<CommentWrapper> replies = new ArrayList<>();
    private String currentUserId;
    /**
     * Map received in setData and kept on the adapter, which is passed to
     * CommentReplyExpandListener.
     */
    Map<IntPair, Boolean> expandedStates;
    /**
     * Read only in onCreateViewHolder, where it is passed as wrapWidth, so setAllExpanded affects
     * only extra-row holders created after the call.
     */
    public boolean allExpanded = false;
    /**
     * Total number of replies. The extra row shows totalCount minus the replies held; for example,
     * 12 total with 3 held shows 9.
     */
    private int totalCount;

    /**
     * Static and shared by every adapter instance. They are loaded together the first time a
     * holder is created.
     */
    private static String replyLabel;
    private static String replyColon;
    private static int replyColor;

    private ExpandableTextView.ExpandStateProvider expandStateListener = new CommentReplyExpandListener(this);

    public void setAllExpanded() {
        allExpanded = true;
    }

    /**
     * A null currentUserId is replaced so buildReplyText can call equals on it. A null replies
     * list keeps the old rows and sends no notice, but the other fields are still updated.
     */
    public void setData(int totalCount, int replyAllPosition, List<CommentWrapper> replies, int page, String currentUserId, Map<IntPair, Boolean> expandedStates) {
        this.totalCount = totalCount;
        this.currentUserId = currentUserId;
        if (this.currentUserId == null) {
            this.currentUserId = "";
        }
        this.expandedStates = expandedStates;
        this.replyAllPosition = replyAllPosition;
        this.currentPage = page;

        int oldSize = this.replies.size();
        if (replies != null) {
            // The replies are copied into this adapter's own list.
            this.replies.clear();
            this.replies.addAll(replies);
            int newSize = this.replies.size();
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(OnReplyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Example with replyAllPosition 3: adapter positions 0 to 2 map to themselves, 4 maps to 3,
     * and 3, the extra row, maps to 2. With -1 nothing changes, and an input of -1 stays -1, which
     * callers reject with pos > -1.
     */
    public static int toDataPosition(int adapterPosition, int replyAllPosition) {
        return replyAllPosition != -1 && adapterPosition >= replyAllPosition ? adapterPosition - 1 : adapterPosition;
    }

    @Override
    public int getItemCount() {
        // The extra row adds one to the count of replies.
        return replies.size() + (replyAllPosition != -1 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the extra row and type 0 is a reply row.
        return position == replyAllPosition ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // Layouts are inflated with a null parent and get no RecyclerView layout params, so
            // each holder constructor sets full-width, wrap-height params itself.
            holder = new ReplyAllViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment_reply_all, null), clickListener, allExpanded);
        } else {
            holder = new ReplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment_reply_item, null), clickListener);
        }

        // The label being null is the only check, so the colon and color are loaded in the same
        // step.
        if (CommentReplyAdapter.replyLabel == null) {
            CommentReplyAdapter.replyLabel = parent.getContext().getString(R.string.book_detail_comment_reply);
            CommentReplyAdapter.replyColon = parent.getContext().getString(R.string.comment_reply_colon_full_width);
            CommentReplyAdapter.replyColor = parent.getContext().getResources().getColor(R.color.text_color_139BB3);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReplyViewHolder) {

            int pos = CommentReplyAdapter.toDataPosition(position, this.replyAllPosition);
            // Skips positions with no backing reply, such as the extra row mapped back by
            // toDataPosition.
            if (pos < 0 || pos >= replies.size()) {
                return;
            }

            CommentWrapper replyWrapper = replies.get(pos);
            ((ReplyViewHolder) holder).bind(this.currentPage, pos, replyAllPosition, this.currentUserId, replyWrapper, expandStateListener);
        } else if (holder instanceof ReplyAllViewHolder) {
            ((ReplyAllViewHolder) holder).bind(this.currentPage, position, totalCount - replies.size());
        }
    }

    /**
     * The text is the replier's name, then optionally the label and the replied-to name, then the
     * colon and the content. The replier's name always gets the color and ReplySpan(1), and the
     * replied-to name gets the color and ReplySpan(2). Example: for names "A" and "B" and a label
     * of length 2, the replier span covers 0 to 1 and the replied-to span covers 3 to 4.
     */
    private static CharSequence buildReplyText(CommentWrapper reply, String currentUserId) {
        Comment replyComment = reply.getComment();
        UserInfo replierInfo = reply.getUser();
        String replierName = replierInfo.getNickname();

        SpannableStringBuilder builder = new SpannableStringBuilder(replierName);

        String replyedName = null;
        UserInfo replyedInfo = reply.getReplyToUser();
        int replyedBegin = -1;
        int replyedEnd = -1;

        int replierNameLength = builder.length();

        // the replied-to user's name is only shown when it differs from the given user id
        if (replyedInfo != null && !currentUserId.equals(replyedInfo.getUserId())) {
            replyedName = replyedInfo.getNickname();

            builder.append(CommentReplyAdapter.replyLabel);
            replyedBegin = builder.length();
            builder.append(replyedName);
            replyedEnd = builder.length();
        }

        // The colon follows the last name, so the content starts after it and is never inside a
        // span.
        builder.append(CommentReplyAdapter.replyColon).append(replyComment.getContent());

        builder.setSpan(new ForegroundColorSpan(CommentReplyAdapter.replyColor), 0, replierNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ReplySpan(1), 0, replierNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (replyedBegin > -1) {
            builder.setSpan(new ForegroundColorSpan(CommentReplyAdapter.replyColor), replyedBegin, replyedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ReplySpan(2), replyedBegin, replyedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    public interface OnReplyClickListener {

        void onReplyClick(View view, int groupPosition, int replyPosition, int clickType);
        void onReplyAllClick(View view, int groupPosition, int position);
        void onReplyLongClick(int groupPosition, int replyPosition);
    }

    /**
     * Each bind tags the text view with the holder, the page and replyAllPosition. Both plain
     * clicks and span clicks read these tags to build the listener call.
     */
    static class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ExpandableTextView contentView;
        private TextView textView;
        private OnReplyClickListener clickListener;

        public ReplyViewHolder(View view, OnReplyClickListener clickListener) {
            super(view);
            this.clickListener = clickListener;
            this.contentView = (ExpandableTextView) view.findViewById(R.id.tv_expandable);
            this.contentView.setHiddenCollapsed(true);

            this.textView = this.contentView.getTextView();
            // Every reply text view shares the single ReplyLinkMovement, which turns taps into
            // span clicks.
            this.textView.setMovementMethod(ReplyLinkMovement.getInstance(view.getContext().getApplicationContext()));
            this.contentView.setOnExpandStateChangeListener(new CommentReplyExpandStateListener(this));

            textView.setOnClickListener(this);
            textView.setOnLongClickListener(this);

            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void bind(int currentPage, int position, int replyAllPosition, String currentUserId, CommentWrapper reply, ExpandableTextView.ExpandStateProvider listener) {
            if (reply == null) {
                return;
            }

            // The position passed here is the reply's index in replies, not its adapter position.
            contentView.setText(CommentReplyAdapter.buildReplyText(reply, currentUserId), listener, position);
            // The holder is stored as the default tag so ReplySpan.onClick and the click handlers
            // can find it from the view they receive.
            itemView.setTag(this);
            this.textView.setTag(this);
            this.textView.setTag(R.id.comment_tag_position, currentPage);
            this.textView.setTag(R.id.comment_tag_position_2, replyAllPosition);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    // A click on the text outside any span reports click type 0 for the holder's
                    // current adapter position.
                    onClick(v, 0, ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition());
                    break;
            }
        }

        /**
         * index is the click type: 0 for plain text, 1 for the replier's name, 2 for the
         * replied-to name. An unbound holder reports adapter position -1, which maps to -1 and is
         * dropped by the check below.
         */
        public void onClick(View view, int index, int position) {
            if (clickListener != null) {

                int replyAllPosition = ((int) view.getTag(R.id.comment_tag_position_2));
                int page = ((int) view.getTag(R.id.comment_tag_position));
                int pos = CommentReplyAdapter.toDataPosition(position, replyAllPosition);
                if (pos > -1) {
                    clickListener.onReplyClick(view, page, pos, index);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (clickListener != null) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();

                int replyAllPosition = ((int) view.getTag(R.id.comment_tag_position_2));
                int page = ((int) view.getTag(R.id.comment_tag_position));
                int pos = CommentReplyAdapter.toDataPosition(holder.getAdapterPosition(), replyAllPosition);
                if (pos > -1) {
                    clickListener.onReplyLongClick(page, pos);
                    return true;
                }
            }
            return false;
        }
    }

    private static class ReplyAllViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnReplyClickListener clickListener;
        private TextView textView;
        /**
         * When true, the text view wraps its content instead of using the width from the layout
         * file.
         */
        private boolean wrapWidth;

        public ReplyAllViewHolder(View view, OnReplyClickListener clickListener, boolean wrapWidth) {
            super(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(this);
            this.clickListener = clickListener;
            this.textView = (TextView) view.findViewById(R.id.tv_all_reply);
            this.wrapWidth = wrapWidth;

            if (wrapWidth) {
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * uncountCount is put into a format string. The row is tagged with the holder and the page
         * for onClick.
         */
        public void bind(int currentPage, int position, int uncountCount) {
            textView.setText(textView.getContext().getString(R.string.book_detail_comment_more_reply_prompt, uncountCount));
            itemView.setTag(this);
            itemView.setTag(R.id.comment_tag_position, currentPage);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                // Passes the extra row's adapter position, not a reply index.
                this.clickListener.onReplyAllClick(view, ((int) view.getTag(R.id.comment_tag_position)), holder.getAdapterPosition());
            }
        }
    }

    /**
     * type is 1 for the replier's name and 2 for the replied-to name, as set in buildReplyText,
     * and is passed as the click type.
     */
    public static class ReplySpan extends ClickableSpan {

        private int type;

        public ReplySpan(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            // Clicks from a widget not tagged with a ReplyViewHolder are ignored.
            if (widget.getTag() instanceof ReplyViewHolder) {
                ReplyViewHolder vh = (ReplyViewHolder) widget.getTag();
                vh.onClick(widget, this.type, vh.getAdapterPosition());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * A single shared instance holding one GestureDetector. onTouchEvent exposes textView and
     * spannable only while an ACTION_UP event passes through the detector, then clears them, so
     * CommentReplyGestureListener, built with this instance, can reach them only during that call.
     */
    public static class ReplyLinkMovement extends BaseMovementMethod {
        private static ReplyLinkMovement instance = null;
        private GestureDetector.SimpleOnGestureListener gestureListener = new CommentReplyGestureListener(this);

        TextView textView;
        Spannable spannable;
        private GestureDetector gestureDetector;

        public static ReplyLinkMovement getInstance(Context context) {
            // Created on first request; the detector is built from the first caller's application
            // context and reused afterwards.
            if (instance == null) {
                instance = new ReplyLinkMovement(context);
            }

            return instance;
        }

        private ReplyLinkMovement(Context context) {
            gestureDetector = new GestureDetector(context.getApplicationContext(), gestureListener);
        }

        /**
         * Turns the touch point into a text offset by subtracting padding and adding scroll, then
         * finding the line and the offset within it. The first ClickableSpan at that offset is
         * clicked. For example, a touch at x=50 with 10px left padding and no scroll tests x=40.
         * Returns true only when a span was found.
         */
        final boolean onClick(TextView widget, Spannable buffer, MotionEvent event) {
            boolean result = false;

            if (widget != null && buffer != null) {
                int x = ((int) event.getX());
                int y = ((int) event.getY());

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan links[] = buffer.getSpans(off, off, ClickableSpan.class);

                if (links.length != 0) {
                    links[0].onClick(widget);
                    return true;
                }
            }

            return result;
        }

        @Override
        public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
            // Generic motion events are not handled.
            return false;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                spannable = buffer;
                textView = widget;
            }
            // Every event goes to the detector; textView and spannable are set only for ACTION_UP.
            boolean result = gestureDetector.onTouchEvent(event);
            // Cleared after each event so no widget or text stays held between touches.
            textView = null;
            spannable = null;
            return result;
        }
    }
}
