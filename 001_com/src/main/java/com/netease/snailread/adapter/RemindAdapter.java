/*
 * Turns ActionItem reminder entries into rows. Each RemindViewHolder looks up its views once in
 * initViews. On every bind, bindData sets the fields all kinds share, then picks a bind method by
 * the item's runtime type. That method fills the message text, the quoted target line and the
 * original-target block, which holds a title plus a book or review cover. Clicks read the item
 * back from the row's tag and pass it to OnActionListener with an area code. Holders are reused,
 * so any view a bind method does not set or hide keeps what an earlier item left in it.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookRecommendEntity;
import com.netease.snailread.entity.BookBaseEntityWithBook;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewEntity;
import com.netease.snailread.entity.BookReviewBookEntity;
import com.netease.snailread.entity.BookReviewContentEntity;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.RecommendWrapperHolder;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.base.ActionItem;
import com.netease.snailread.entity.base.ActionMessage;
import com.netease.snailread.entity.base.AnswerAction;
import com.netease.snailread.entity.base.CommentAnswerAction;
import com.netease.snailread.entity.base.ReplyCommentAction;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.view.CircleBorderImage;

public class RemindAdapter extends WrapRecyclerViewBaseAdapter<ActionItem> {

    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnActionListener onActionListener;
    /**
     * Pixel width read from a dimension resource, used to request sized cover image URLs for books
     * and book reviews.
     */
    private int coverWidth;

    public RemindAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.fragment_remind_recommend_book_cover_width);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    protected RvViewHolder createViewHolder(View view, int viewType) {
        return new RemindViewHolder(view, viewType);
    }

    /**
     * Each row holds an avatar and user name, a date, a message line and a quoted target line,
     * plus an original-target block with a title and one of two covers. origBookCover is used for
     * books and origCover for book reviews.
     */
    class RemindViewHolder extends RvViewHolder<ActionItem> implements View.OnClickListener {
        CircleBorderImage avatar;
        TextView actionUser;
        TextView msgDate;
        TextView msgContent;
        TextView actionTarget;
        ImageView origBookCover;
        TextView origTitle;
        ImageView origCover;
        View origTarget;
        View divider;

        /**
         * The viewType chosen in createViewHolder arrives here in the layoutRes parameter.
         */
        public RemindViewHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
        }

        @Override
        protected void initViews(View v) {
            avatar = (CircleBorderImage) v.findViewById(R.id.iv_avatar);
            avatar.setScaleType(ImageView.ScaleType.FIT_XY);
            actionUser = (TextView) v.findViewById(R.id.tv_action_user);
            msgDate = (TextView) v.findViewById(R.id.tv_msg_date);
            msgContent = (TextView) v.findViewById(R.id.tv_msg_content);
            actionTarget = (TextView) v.findViewById(R.id.tv_action_target);
            actionTarget = (TextView) v.findViewById(R.id.tv_action_target);
            origTarget = v.findViewById(R.id.rl_orig_target);
            origTitle = (TextView) v.findViewById(R.id.tv_orig_title);
            origCover = (ImageView) v.findViewById(R.id.iv_orig_cover);
            origCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            origBookCover = (ImageView) v.findViewById(R.id.iv_orig_book_cover);
            origBookCover.setScaleType(ImageView.ScaleType.FIT_XY);
            divider = v.findViewById(R.id.view_divider_one);

            avatar.setOnClickListener(this);
            msgDate.setOnClickListener(this);
            actionUser.setOnClickListener(this);
            msgContent.setOnClickListener(this);
            actionTarget.setOnClickListener(this);
            origTarget.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The item is read from the root's tag set in bindData, not from the clicked view, so
            // child views need no tags of their own.
            ActionItem item = (ActionItem) itemView.getTag();
            if (null != item && null != onActionListener) {
                // area: 1 avatar, 2 action content, 3 original target, 0 whole item
                switch (view.getId()) {
                    case R.id.iv_avatar:
                        onActionListener.onAction(item, 1);
                        break;
                    case R.id.tv_msg_date:
                    case R.id.tv_action_user:
                    case R.id.tv_msg_content:
                    case R.id.tv_action_target:
                        onActionListener.onAction(item, 2);
                        break;
                    case R.id.rl_orig_target:
                        onActionListener.onAction(item, 3);
                        break;
                    // Of the views registered in initViews, only the root itemView reaches this
                    // branch, which gives area 0.
                    default:
                        onActionListener.onAction(item, 0);
                        break;
                }
            }
        }

        @Override
        protected void bindData(ActionItem obj, int position) {
            // The tag is set before the null check, so a null item clears a recycled row's old tag
            // and a later click does nothing.
            itemView.setTag(obj);
            if (null != obj) {
                UserInfo user = obj.getActionUser();
                if (null != user) {
                    actionUser.setText(user.getNickName());
                    avatar.setImageBitmap(null);
                    avatar.setUrl(ImageUrlHelper.toUserIconUrl(user.getImageUrl()));
                } else {
                    actionUser.setText("");
                    avatar.setImageBitmap(null);
                }
                ActionMessage actionMessage = obj.getActionMessage();
                if (null != actionMessage) {
                    // The date and divider are set here for every kind. bindAnswerRemind hides the
                    // divider, and only this line makes it visible again when the row is reused.
                    msgDate.setText(DateFormatUtil.formatTimestamp(context, actionMessage.getCreateTime()));
                    divider.setVisibility(View.VISIBLE);
                    // Cleared here because several kinds write the message only when their
                    // comment or answer exists.
                    msgContent.setText("");
                    // The checks run in order and the first match wins. If one entity type extends
                    // another, the more specific check must come first. An item of none of these
                    // types shows only the date and an empty message; its other views keep their
                    // previous state.
                    if (obj instanceof BookRecommendEntity) {
                        bindLikeCommentRemind((BookRecommendEntity) obj);
                    } else if (obj instanceof BookBaseEntityWithBook) {
                        bindCommentRemind((BookBaseEntityWithBook) obj);
                    } else if (obj instanceof BookReviewEntity) {
                        bindBookReviewRemind((BookReviewEntity) obj);
                    } else if (obj instanceof BookReviewBookEntity) {
                        bindReviewCommentRemind((BookReviewBookEntity) obj);
                    } else if (obj instanceof BookReviewContentEntity) {
                        bindReplyRemind((BookReviewContentEntity) obj);
                    } else if (obj instanceof RecommendWrapperHolder) {
                        bindRecommendRemind((RecommendWrapperHolder) obj);
                    } else if (obj instanceof AnswerAction) {
                        // An AnswerAction whose resource type equals "Question" is shown as a new
                        // answer to the user's question. Any other resource type is shown as a
                        // like on an answer.
                        if (actionMessage.getResourceType().equals("Question")) {
                            bindAnswerRemind((AnswerAction) obj);
                        } else {
                            bindLikeAnswerRemind((AnswerAction) obj);
                        }
                    } else if (obj instanceof ReplyCommentAction) {
                        bindCommentReplyRemind((ReplyCommentAction) obj);
                    } else if (obj instanceof CommentAnswerAction) {
                        bindAnswerReplyRemind((CommentAnswerAction) obj);
                    }
                }
            }
        }

        /**
         * Handles BookBaseEntityWithBook items. The quoted comment goes to actionTarget, the reply
         * to msgContent, and the book's cover and title to the original-target block.
         */
        private void bindCommentRemind(BookBaseEntityWithBook entity) {
            Comment comment = entity.getComment();
            if (null != comment) {
                if (comment.isAvailable()) {
                    // The comment's content fills the format string. A comment that is not
                    // available shows a fixed deleted text instead, and a missing comment hides
                    // the whole line.
                    String words = String.format(context.getString(R.string.fragment_remind_quote_comment_text), comment.getContent());
                    actionTarget.setText(words);
                } else {
                    actionTarget.setText(context.getString(R.string.book_detail_comment_deleted));
                }
                actionTarget.setVisibility(View.VISIBLE);
            } else {
                actionTarget.setVisibility(View.GONE);
            }

            // The variable is reused for the reply. With no reply, msgContent keeps the empty text
            // set in bindData.
            comment = entity.getReplyComment();
            if (null != comment) {
                if (comment.isAvailable()) {
                    String words = String.format(context.getString(R.string.fragment_remind_reply_text), comment.getContent());
                    msgContent.setText(words);
                } else {
                    msgContent.setText(context.getString(R.string.book_detail_comment_reply_deleted));
                }
            }

            // Book reminders show origBookCover and hide origCover, the opposite of the review
            // binders.
            origBookCover.setVisibility(View.VISIBLE);
            origCover.setVisibility(View.GONE);
            if (null != entity.getBook()) {
                BookInfoEntity book = entity.getBook().getBookInfo();
                if (null != book) {
                    // An empty URL clears the image instead of loading one, so a recycled row does
                    // not keep another book's cover.
                    if (!TextUtils.isEmpty(book.imageUrl)) {
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setUrl(ImageUrlHelper.toSizedUrl(book.imageUrl, coverWidth))
                                .setImageView(origBookCover)
                                .setContext(context)
                                .validate());
                    } else {
                        origBookCover.setImageDrawable(null);
                    }
                    // A null title is formatted as an empty string; passing null itself to
                    // String.format would print the text null.
                    origTitle.setText(String.format(context.getString(R.string.fragment_remind_book), null != book.title ? book.title : ""));
                    origTitle.setVisibility(View.VISIBLE);
                    origTarget.setVisibility(View.VISIBLE);
                } else {
                    origTitle.setText("");
                    origBookCover.setImageDrawable(null);
                    origTarget.setVisibility(View.GONE);
                }
            } else {
                origTitle.setText("");
                origBookCover.setImageDrawable(null);
                origTarget.setVisibility(View.GONE);
            }
        }

        /**
         * Same layout as bindCommentRemind, except that msgContent always shows the fixed
         * like-comment text rather than a reply.
         */
        private void bindLikeCommentRemind(BookRecommendEntity entity) {
            Comment comment = entity.getComment();
            if (null != comment) {
                if (comment.isAvailable()) {
                    actionTarget.setText(String.format(context.getString(R.string.fragment_remind_quote_comment_text), comment.getContent()));
                } else {
                    actionTarget.setText(context.getString(R.string.book_detail_comment_deleted));
                }
                actionTarget.setVisibility(View.VISIBLE);
            } else {
                actionTarget.setVisibility(View.GONE);
            }

            // Set unconditionally, so this kind never relies on the cleared text from bindData.
            msgContent.setText(context.getString(R.string.fragment_remind_like_comment_text));

            origBookCover.setVisibility(View.VISIBLE);
            origCover.setVisibility(View.GONE);
            if (null != entity.getBook()) {
                BookInfoEntity book = entity.getBook().getBookInfo();
                if (null != book) {
                    if (!TextUtils.isEmpty(book.imageUrl)) {
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setUrl(ImageUrlHelper.toSizedUrl(book.imageUrl, coverWidth))
                                .setImageView(origBookCover)
                                .setContext(context)
                                .validate());
                    } else {
                        origBookCover.setImageDrawable(null);
                    }
                    origTitle.setText(String.format(context.getString(R.string.fragment_remind_book), null != book.title ? book.title : ""));
                    origTitle.setVisibility(View.VISIBLE);
                    origTarget.setVisibility(View.VISIBLE);
                } else {
                    origTitle.setText("");
                    origBookCover.setImageDrawable(null);
                    origTarget.setVisibility(View.GONE);
                }
            } else {
                origTitle.setText("");
                origBookCover.setImageDrawable(null);
                origTarget.setVisibility(View.GONE);
            }
        }

        /**
         * Sets only text and visibility. origTitle and the covers are left untouched because the
         * whole target block is hidden.
         */
        private void bindRecommendRemind(RecommendWrapperHolder holder) {
            msgContent.setText(context.getString(R.string.fragment_remind_like_recommend_text));
            actionTarget.setVisibility(View.GONE);
            origTarget.setVisibility(View.GONE);
        }

        /**
         * Splits on the action type. A reply puts the comment into msgContent and hides
         * actionTarget. Any other type shows the like text and quotes the comment in actionTarget.
         */
        private void bindReviewCommentRemind(BookReviewBookEntity entity) {
            if (null != entity && null != entity.getActionMessage()) {
                if (ActionMessage.isReply(entity.getActionMessage().getActionType())) {
                    Comment comment = entity.getComment();
                    if (null != comment) {
                        if (comment.isAvailable()) {
                            String words = String.format(context.getString(R.string.fragment_remind_add_comment), comment.getContent());
                            msgContent.setText(words);
                        } else {
                            msgContent.setText(context.getString(R.string.book_detail_comment_deleted));
                        }
                    }
                    actionTarget.setVisibility(View.GONE);
                } else {
                    msgContent.setText(context.getString(R.string.fragment_remind_like_comment_text));
                    Comment comment = entity.getComment();
                    if (null != comment) {
                        if (comment.isAvailable()) {
                            String words = String.format(context.getString(R.string.fragment_remind_quote_comment_text), comment.getContent());
                            actionTarget.setText(words);
                        } else {
                            actionTarget.setText(context.getString(R.string.book_detail_comment_deleted));
                        }
                        actionTarget.setVisibility(View.VISIBLE);
                    } else {
                        actionTarget.setVisibility(View.GONE);
                    }
                }

                // Review targets hide origBookCover and show origCover only when the review has an
                // image URL. Without a URL, origCover is cleared and hidden, so the block shows
                // just the title.
                origBookCover.setVisibility(View.GONE);
                BookReview bookReview = entity.getBookReview();
                if (null != bookReview) {
                    if (!TextUtils.isEmpty(bookReview.getImageUrl())) {
                        origCover.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setUrl(ImageUrlHelper.toSizedUrl(bookReview.getImageUrl(), coverWidth))
                                .setImageView(origCover)
                                .setContext(context)
                                .validate());
                    } else {
                        origCover.setImageDrawable(null);
                        origCover.setVisibility(View.GONE);
                    }
                    // A null review title is formatted as an empty string, as for book titles.
                    origTitle
                            .setText(String.format(context.getString(R.string.fragment_remind_book_review), null != bookReview.getTitle() ? bookReview.getTitle() : ""));
                    origTitle.setVisibility(View.VISIBLE);
                    origTarget.setVisibility(View.VISIBLE);
                } else {
                    origTitle.setText("");
                    origCover.setImageDrawable(null);
                    origTarget.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The review title is the only target detail, and both covers stay hidden. A status of -1
         * shows the review-deleted string instead of the formatted title.
         */
        private void bindBookReviewRemind(BookReviewEntity entity) {
            if (null != entity && null != entity.getActionMessage()) {
                msgContent.setText(context.getString(R.string.fragment_remind_like_book_review_text));
                actionTarget.setVisibility(View.GONE);
                origBookCover.setVisibility(View.GONE);
                origCover.setVisibility(View.GONE);
                // With no review, the block is hidden and the method returns before the status
                // check, which would otherwise need the review.
                if (null == entity.getBookReview()) {
                    origTitle.setText("");
                    origTarget.setVisibility(View.GONE);
                    return;
                }
                origTitle.setVisibility(View.VISIBLE);
                origTarget.setVisibility(View.VISIBLE);
                if (entity.getBookReview().getStatus() == -1) {
                    origTitle.setText(R.string.fragment_remind_book_review_deleted);
                } else {
                    origTitle.setText(String.format(context.getString(R.string.fragment_remind_quote_bookreview_text), entity.getBookReview().getTitle()));
                }
            }
        }

        /**
         * Same as bindCommentRemind, but the original target is a book review rather than a book.
         * The reply goes to msgContent, the quoted comment to actionTarget, and the review image
         * and title to the block below.
         */
        private void bindReplyRemind(BookReviewContentEntity entity) {
            if (null != entity && null != entity.getActionMessage()) {
                Comment comment = entity.getReplyComment();
                if (null != comment) {
                    if (comment.isAvailable()) {
                        String words = String.format(context.getString(R.string.fragment_remind_reply_text), comment.getContent());
                        msgContent.setText(words);
                    } else {
                        msgContent.setText(context.getString(R.string.book_detail_comment_reply_deleted));
                    }

                }

                comment = entity.getComment();
                if (null != comment) {
                    if (comment.isAvailable()) {
                        String words = String.format(context.getString(R.string.fragment_remind_quote_comment_text), comment.getContent());
                        actionTarget.setText(words);
                    } else {
                        actionTarget.setText(context.getString(R.string.book_detail_comment_deleted));
                    }
                    actionTarget.setVisibility(View.VISIBLE);
                } else {
                    actionTarget.setVisibility(View.GONE);
                }

                origBookCover.setVisibility(View.GONE);
                BookReview bookReview = entity.getBookReview();
                if (null != bookReview) {
                    if (!TextUtils.isEmpty(bookReview.getImageUrl())) {
                        origCover.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setUrl(ImageUrlHelper.toSizedUrl(bookReview.getImageUrl(), coverWidth))
                                .setImageView(origCover)
                                .setContext(context)
                                .validate());
                    } else {
                        origCover.setImageDrawable(null);
                        origCover.setVisibility(View.GONE);
                    }
                    origTitle
                            .setText(String.format(context.getString(R.string.fragment_remind_book_review), null != bookReview.getTitle() ? bookReview.getTitle() : ""));
                    origTitle.setVisibility(View.VISIBLE);
                    origTarget.setVisibility(View.VISIBLE);
                } else {
                    origTitle.setText("");
                    origCover.setImageDrawable(null);
                    origTarget.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Handles a new answer to the user's question. The answer summary goes to msgContent, an
         * update time of -1 selects the answer-deleted string, and a question status of -1 selects
         * the question-deleted string. An exception thrown partway stops binding at that point and
         * is swallowed, so the views after that step keep their earlier values.
         */
        private void bindAnswerRemind(AnswerAction action) {
            try {
                if (null != action.getAnswer()) {
                    if (action.getAnswer().getUpdateTime() == -1) {
                        msgContent.setText(context.getString(R.string.fragment_remind_answer_deleted));
                    } else {
                        msgContent.setText(action.getAnswer().getSummary());
                    }
                }
                if (null != action.getQuestion()) {
                    if (action.getQuestion().getStatus() == -1) {
                        origTitle.setText(context.getString(R.string.fragment_remind_question_deleted));
                    } else {
                        origTitle.setText(String.format(context.getString(R.string.fragment_remind_your_question), action.getQuestion().getTitle()));
                    }
                }
                // The target block is shown with the question title only; both covers and
                // actionTarget are hidden.
                origTitle.setVisibility(View.VISIBLE);
                origTarget.setVisibility(View.VISIBLE);
                origCover.setVisibility(View.GONE);
                // Only answer reminders hide the divider. Every bind in bindData sets it visible
                // again, so other rows reusing this holder show it.
                divider.setVisibility(View.GONE);
                actionTarget.setVisibility(View.GONE);
                origBookCover.setVisibility(View.GONE);
            } catch (Exception exception) {

            }
        }

        /**
         * Handles a like on one of the user's answers. The fixed like text goes to msgContent, the
         * answer summary or the deleted text to actionTarget, and the question title to the block
         * below. The -1 markers on update time and status work as in bindAnswerRemind.
         */
        private void bindLikeAnswerRemind(AnswerAction action) {
            try {
                msgContent.setText(context.getString(R.string.fragment_remind_like_answer_text));
                if (null != action.getAnswer()) {
                    if (action.getAnswer().getUpdateTime() == -1) {
                        actionTarget.setText(context.getString(R.string.fragment_remind_answer_deleted));
                    } else {
                        actionTarget.setText(String.format(context.getString(R.string.fragment_remind_your_answer), action.getAnswer().getSummary()));
                    }
                    actionTarget.setVisibility(View.VISIBLE);
                } else {
                    actionTarget.setVisibility(View.GONE);
                }
                if (null != action.getQuestion()) {
                    if (action.getQuestion().getStatus() == -1) {
                        origTitle.setText(context.getString(R.string.fragment_remind_question_deleted));
                    } else {
                        origTitle.setText(String.format(context.getString(R.string.fragment_remind_question), action.getQuestion().getTitle()));
                    }
                }
                origTitle.setVisibility(View.VISIBLE);
                origTarget.setVisibility(View.VISIBLE);
                origCover.setVisibility(View.GONE);
                origBookCover.setVisibility(View.GONE);
            } catch (Exception exception) {

            }
        }

        /**
         * A reply to the user's answer. It uses the same -1 marker for a deleted answer as
         * bindAnswerRemind.
         */
        private void bindAnswerReplyRemind(CommentAnswerAction action) {
            try {
                // The reply goes to msgContent and the answer summary to actionTarget. With no
                // question, origTitle is hidden.
                Comment comment = action.getComment();
                if (null != comment) {
                    if (comment.isAvailable()) {
                        msgContent.setText(String.format(context.getString(R.string.fragment_remind_reply_your_answer), action.getComment().getContent()));
                    } else {
                        // setText with a resource id looks up the string itself, with the same
                        // result as the getString calls used elsewhere.
                        msgContent.setText(R.string.book_detail_comment_reply_deleted);
                    }
                }
                Answer answer = action.getAnswer();
                if (null != answer) {
                    if (answer.getUpdateTime() != -1) {
                        actionTarget.setText(String.format(context.getString(R.string.fragment_remind_your_answer), action.getAnswer().getSummary()));
                    } else {
                        actionTarget.setText(R.string.fragment_remind_answer_deleted);
                    }
                    actionTarget.setVisibility(View.VISIBLE);
                } else {
                    actionTarget.setVisibility(View.GONE);
                }
                if (null != action.getQuestion()) {
                    origTitle.setVisibility(View.VISIBLE);
                    if (action.getQuestion().getStatus() == -1) {
                        origTitle.setText(context.getString(R.string.fragment_remind_question_deleted));
                    } else {
                        origTitle.setText(String.format(context.getString(R.string.fragment_remind_question), action.getQuestion().getTitle()));
                    }
                } else {
                    origTitle.setVisibility(View.GONE);
                }
                // The target block stays visible even without a question; only its title line is
                // hidden then.
                origTarget.setVisibility(View.VISIBLE);
                origCover.setVisibility(View.GONE);
                origBookCover.setVisibility(View.GONE);
            } catch (Exception exception) {

            }
        }

        /**
         * Handles a reply to the user's comment under a question. The reply goes to msgContent,
         * the user's own comment to actionTarget, and the question title to origTitle. Both
         * unavailable comments select the reply-deleted string.
         */
        private void bindCommentReplyRemind(ReplyCommentAction item) {
            try {
                Comment comment = item.getReplyComment();
                if (null != comment) {
                    if (comment.isAvailable()) {
                        msgContent.setText(String.format(context.getString(R.string.fragment_remind_reply_text), item.getReplyComment().getContent()));
                    } else {
                        msgContent.setText(R.string.book_detail_comment_reply_deleted);
                    }
                }
                comment = item.getComment();
                if (null != comment) {
                    if (comment.isAvailable()) {
                        actionTarget.setText(String.format(context.getString(R.string.fragment_remind_your_comment), item.getComment().getContent()));
                    } else {
                        actionTarget.setText(R.string.book_detail_comment_reply_deleted);
                    }
                    actionTarget.setVisibility(View.VISIBLE);
                } else {
                    actionTarget.setVisibility(View.GONE);
                }
                if (null != item.getQuestion()) {
                    if (item.getQuestion().getStatus() == -1) {
                        origTitle.setText(context.getString(R.string.fragment_remind_question_deleted));
                    } else {
                        origTitle.setText(String.format(context.getString(R.string.fragment_remind_question), item.getQuestion().getTitle()));
                    }
                }
                // The title and target block are made visible whether or not a question was
                // present.
                origTitle.setVisibility(View.VISIBLE);
                origTarget.setVisibility(View.VISIBLE);
                origCover.setVisibility(View.GONE);
                origBookCover.setVisibility(View.GONE);
            } catch (Exception exception) {

            }
        }
    }

    /**
     * Called from the holder's onClick with the row's item and one of the area values listed
     * there.
     */
    public interface OnActionListener {
        public void onAction(ActionItem item, int area);
    }
}
