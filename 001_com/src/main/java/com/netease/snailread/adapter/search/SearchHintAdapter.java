/*
 * Builds the search-suggestion list as one flat RecyclerView sequence: books first, then reviews,
 * questions and users, each section following the last. Section sizes come from the four result
 * lists. The last index of each non-empty section becomes that section's "more" row, and the
 * earlier indices become item rows. The view type of a position drives three things: which layout
 * is inflated, which views the holder looks up, and which bind method fills it. The list index is
 * the position minus the sizes of the sections before it. Item rows tag their root view with an
 * entity id, and all rows share one SearchHintClickListener. Keyword providers supply the phrases
 * highlighted in each section's text.
 */
package com.netease.snailread.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.response.BookReviewResponse;
import com.netease.snailread.entity.response.BookWrapperResponse;
import com.netease.snailread.entity.response.QuestionWrapperResponse;
import com.netease.snailread.entity.response.UserWrapperResponse;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.AvatarImageOptions;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class SearchHintAdapter extends RecyclerView.Adapter {

    Context context;

    boolean showAllHints = false;
    private final int avatarSize;

    /**
     * These private final ints have constant initializers, which makes them constant variables
     * that may be used as switch case labels below.
     */
    private final int viewTypeBook = 0;
    private final int viewTypeBookMore = 1;
    private final int viewTypeReview = 2;
    private final int viewTypeReviewMore = 3;
    private final int viewTypeQuestion = 4;
    private final int viewTypeQuestionMore = 5;
    private final int viewTypeUser = 6;
    private final int viewTypeUserMore = 7;

    /**
     * Read at bind time, so a change only shows once the "more" rows are bound again.
     */
    private boolean showBookMore = false;
    private boolean showUserMore = false;
    private boolean showReviewMore = false;
    private boolean showQuestionMore = false;

    private View.OnClickListener itemClickListener = new SearchHintClickListener(this);

    private List<BookWrapper> bookResults;
    private List<UserWrapper> userResults;
    private List<QuestionWrapper> questionResults;
    private List<BookReview> reviewResults;

    /**
     * Optional; while null, the matching bind method passes null phrases to the highlighter.
     */
    private BookWrapperResponse bookKeywords;
    private BookReviewResponse reviewKeywords;
    private QuestionWrapperResponse questionKeywords;
    private UserWrapperResponse userKeywords;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SearchHintViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type here comes from getItemViewType, so the holder and its layout always agree
        // with getViewType for the same position.
        return createItemViewHolder(parent, viewType);
    }

    public SearchHintAdapter(Context context, List<BookWrapper> bookResults,
                             List<UserWrapper> userResults, List<BookReview> reviewResults,
                             List<QuestionWrapper> questionResults) {
        this.bookResults = bookResults;
        this.userResults = userResults;
        this.questionResults = questionResults;
        this.reviewResults = reviewResults;
        this.context = context;
        this.avatarSize = JsonUtils.dpToPx(context, 24);
    }

    public void setShowAllHints(boolean showAllHints) {
        this.showAllHints = showAllHints;
    }

    public void setShowBookMore(boolean showBookMore) {
        this.showBookMore = showBookMore;
    }

    public void setShowUserMore(boolean showUserMore) {
        this.showUserMore = showUserMore;
    }

    public void setShowReviewMore(boolean showReviewMore) {
        this.showReviewMore = showReviewMore;
    }

    public void setShowQuestionMore(boolean showQuestionMore) {
        this.showQuestionMore = showQuestionMore;
    }

    public void setKeywordProviders(BookWrapperResponse bookKeywords,
                                    BookReviewResponse reviewKeywords,
                                    QuestionWrapperResponse questionKeywords,
                                    UserWrapperResponse userKeywords) {
        this.bookKeywords = bookKeywords;
        this.reviewKeywords = reviewKeywords;
        this.questionKeywords = questionKeywords;
        this.userKeywords = userKeywords;
    }

    public SearchHintViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case viewTypeBook:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_book_hint, parent, false);
                break;
            case viewTypeBookMore:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_hint_more, parent, false);
                // The four "more" rows share one layout, so each receives its own view id to tell
                // the sections apart.
                itemView.setId(R.id.search_book_hint_more);
                break;
            case viewTypeReview:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_book_review_hint, parent, false);
                break;
            case viewTypeReviewMore:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_hint_more, parent, false);
                itemView.setId(R.id.search_book_review_hint_more);
                break;
            case viewTypeQuestion:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_question_hint, parent, false);
                break;
            case viewTypeQuestionMore:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_hint_more, parent, false);
                itemView.setId(R.id.search_question_hint_more);
                break;
            case viewTypeUser:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_user_hint, parent, false);
                break;
            case viewTypeUserMore:
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_hint_more, parent, false);
                itemView.setId(R.id.search_user_hint_more);
                break;
            default:
                break;
        }
        return new SearchHintViewHolder(itemView, viewType);
    }

    public void bindViewHolder(SearchHintViewHolder holder, int position) {
        try {
            // The list index is the position minus the sizes of the earlier sections. For example,
            // with 3 books and 2 reviews, position 3 is reviews.get(0) and position 5 is the first
            // question.
            switch (getViewType(position)) {
                case viewTypeBook: {
                    // Book positions start at 0, so the position is used directly as the list
                    // index.
                    holder.bindBook(this.bookResults.get(position), position);
                    break;
                }
                case viewTypeBookMore: {
                    holder.bindBookMore();
                    break;
                }
                case viewTypeReview: {
                    holder.bindReview(this.reviewResults.get(position - bookResults.size()), position);
                    break;
                }
                case viewTypeReviewMore: {
                    holder.bindReviewMore();
                    break;
                }
                case viewTypeQuestion:
                    holder.bindQuestion(this.questionResults.get(position - bookResults.size() - reviewResults.size()), position);
                    break;
                case viewTypeQuestionMore:
                    holder.bindQuestionMore();
                    break;
                case viewTypeUser:
                    holder.bindUser(this.userResults.get(position - bookResults.size() - reviewResults.size() - questionResults.size()), position);
                    break;
                case viewTypeUserMore:
                    holder.bindUserMore();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from a lookup or from a bind method is logged here, and the row keeps
            // whatever it showed before.
            Logger.w("Search", "when search hint load break down exception," + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // If any of the four lists is null the adapter shows nothing, which also keeps getViewType
        // from reading a null list.
        if (userResults == null || bookResults == null || reviewResults == null || questionResults == null)
            return 0;
        // No extra rows are added for "more" entries; they take the place of each section's last
        // index.
        return userResults.size() + bookResults.size() + questionResults.size() + reviewResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Worked case: books 3, reviews 2, questions 0 and users 1 give 6 rows. Positions 0 and 1 are
     * books, 2 is book-more, 3 is a review, 4 is review-more and 5 is user-more. The empty
     * question section produces no rows.
     */
    private int getViewType(int position) {
        int bookSize = bookResults.size();
        int reviewSize = reviewResults.size();
        int questionSize = questionResults.size();
        int userSize = userResults.size();
        int allSize = bookSize + reviewSize + questionSize + userSize;
        // Each range check uses the running total of section sizes, so the tests must stay in this
        // order.
        if (position < bookSize) {
            return position == bookSize - 1 ? viewTypeBookMore : viewTypeBook;
        }
        if (position < bookSize + reviewSize) {
            return position == bookSize + reviewSize - 1 ? viewTypeReviewMore : viewTypeReview;
        }
        if (position < bookSize + reviewSize + questionSize) {
            return position == bookSize + reviewSize + questionSize - 1 ?
                    viewTypeQuestionMore : viewTypeQuestion;
        }
        // Every position after the first three sections falls to users; the final position of the
        // whole list is the user "more" row.
        return position == allSize - 1 ? viewTypeUserMore : viewTypeUser;
    }

    class SearchHintViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used both as the click target and as the carrier of the tag that identifies the row.
         */
        private View rootView;

        // book
        private TextView titleView;
        private TextView authorView;

        // user
        private ImageView userIconView;
        private ImageView userVerifiedView;
        private TextView userNameView;

        // book review
        private TextView reviewView;

        // question
        private TextView questionView;

        // more
        private TextView moreTextView;

        private View dividerView;
        private View dividerTopView;

        /**
         * Only the views for this view type are looked up; the rest stay null, so a holder must
         * only be bound with its own type's method.
         */
        public SearchHintViewHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;

            switch (viewType) {
                case viewTypeBook: {
                    titleView = itemView.findViewById(R.id.tv_book_title);
                    authorView = itemView.findViewById(R.id.tv_book_author);
                    dividerView = itemView.findViewById(R.id.view_divider);
                    break;
                }
                case viewTypeBookMore:
                case viewTypeReviewMore:
                case viewTypeQuestionMore:
                case viewTypeUserMore: {
                    // "More" rows get their click listener once, at creation; item rows set it
                    // again on every bind along with a fresh tag.
                    rootView.setOnClickListener(itemClickListener);
                    dividerView = rootView.findViewById(R.id.view_divider);
                    dividerTopView = rootView.findViewById(R.id.view_divider_top);
                    moreTextView = rootView.findViewById(R.id.tv_content);
                    break;
                }
                case viewTypeReview:
                    reviewView = itemView.findViewById(R.id.tv_book_review);
                    break;
                case viewTypeQuestion:
                    questionView = itemView.findViewById(R.id.tv_question);
                    break;
                case viewTypeUser: {
                    userIconView = itemView.findViewById(R.id.iv_user_icon);
                    userVerifiedView = itemView.findViewById(R.id.iv_user_ver);
                    userNameView = itemView.findViewById(R.id.tv_user_name);
                    break;
                }
                default:
                    break;
            }
        }

        public void bindBook(BookWrapper book, int position) {
            String[] keywords = null;
            if (bookKeywords != null) {
                keywords = bookKeywords.getPhrases();
            }

            // The title and the joined author names are both highlighted with the book-section
            // phrases.
            titleView.setText(
                    JsonUtils.highlightKeywords(book.getBookInfo().title, keywords)
            );
            AuthorEntity[] authors = book.getAuthors();
            if (authors != null && authors.length > 0) {
                StringBuilder authorNames = new StringBuilder();
                // Names are joined with commas and no trailing separator; for example, A, B and C
                // give "A,B,C".
                for (int i = 0; i < authors.length; i++) {
                    authorNames.append(authors[i].name);
                    if (i != authors.length - 1) {
                        authorNames.append(",");
                    }
                }
                authorView.setText(JsonUtils.highlightKeywords(authorNames.toString(), keywords));
            } else {
                authorView.setText(context.getText(R.string.search_author_null));
            }
            // The tag is the book id, not the position, so the click listener can identify the
            // book without the list.
            rootView.setTag(book.getBookInfo().bookId);
            rootView.setOnClickListener(itemClickListener);
        }

        public void bindReview(BookReview reviewWrapper, int position) {
            String[] keywords = null;
            if (reviewKeywords != null) {
                keywords = reviewKeywords.getPhrases();
            }

            // The review content is placed into a string resource template before highlighting, so
            // the highlighted text includes the template's own words.
            reviewView.setText(
                    JsonUtils.highlightKeywords(String.format(context.getString(R.string.search_book_review), reviewWrapper.getContent()), keywords)
            );
            // A review row is tagged with the review id.
            rootView.setTag(reviewWrapper.getBookReviewId());
            rootView.setOnClickListener(itemClickListener);
        }

        public void bindQuestion(QuestionWrapper question, int position) {
            String[] keywords = null;
            if (questionKeywords != null) {
                keywords = questionKeywords.getPhrases();
            }

            questionView.setText(
                    JsonUtils.highlightKeywords(String.format(context.getString(R.string.search_question), question.getQuestion().getContent()), keywords)
            );
            // A question row is tagged with the question id.
            rootView.setTag(question.getQuestion().getQuestionId());
            rootView.setOnClickListener(itemClickListener);
        }

        public void bindUser(UserWrapper user, int position) {
            String[] keywords = null;
            if (userKeywords != null) {
                keywords = userKeywords.getPhrases();
            }

            // The avatar URL is sized to 24dp in pixels to match the icon view.
            ImageOptions options = new AvatarImageOptions()
                    .setContext(context)
                    .setUrl(ImageUrlHelper.toSizedUrl(user.getUser().getAvatarUrl(), avatarSize))
                    .setImageView(userIconView)
                    .validate();
            ImageLoader.getInstance().load(options);

            userNameView.setText(JsonUtils.highlightKeywords(user.getUser().getNickName(), keywords));

            // The verified badge shows only for verified users and is otherwise removed from
            // layout.
            userVerifiedView.setVisibility(user.getUser().isVerified() ? View.VISIBLE : View.GONE);

            // A user row is tagged with the user's uuid.
            rootView.setTag(user.getUser().getUuid());
            rootView.setOnClickListener(itemClickListener);
        }

        /**
         * When expanded, the text and both dividers are visible. When collapsed, the text and the
         * top divider are hidden, and the row stays with its bottom divider only if the section
         * has more than one entry; otherwise the whole row is gone. For example, with 3 book
         * entries the collapsed row remains as a plain divider.
         */
        public void bindBookMore() {
            moreTextView.setText(R.string.search_hint_book_more);
            if (showBookMore) {
                itemView.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                dividerTopView.setVisibility(View.VISIBLE);
            } else {
                moreTextView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                dividerTopView.setVisibility(View.GONE);
                if (bookResults != null && bookResults.size() > 1) {
                    itemView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Same visibility rules as the book "more" row, measured against the review list.
         */
        public void bindReviewMore() {
            moreTextView.setText(R.string.search_hint_book_review_more);
            if (showReviewMore) {
                itemView.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                dividerTopView.setVisibility(View.VISIBLE);
            } else {
                moreTextView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                dividerTopView.setVisibility(View.GONE);
                if (reviewResults != null && reviewResults.size() > 1) {
                    dividerView.setVisibility(View.VISIBLE);
                    itemView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Same visibility rules as the book "more" row, measured against the question list.
         */
        public void bindQuestionMore() {
            moreTextView.setText(R.string.search_hint_question_more);
            if (showQuestionMore) {
                itemView.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                dividerTopView.setVisibility(View.VISIBLE);
            } else {
                moreTextView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                dividerTopView.setVisibility(View.GONE);
                if (questionResults != null && questionResults.size() > 1) {
                    itemView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Unlike the other sections, the bottom divider is hidden first and reappears only when
         * expanded. In the collapsed case only the row's own visibility depends on the user count.
         */
        public void bindUserMore() {
            moreTextView.setText(R.string.search_hint_user_more);
            dividerView.setVisibility(View.GONE);
            if (showUserMore) {
                itemView.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                dividerTopView.setVisibility(View.VISIBLE);
            } else {
                moreTextView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                if (userResults != null && userResults.size() > 1) {
                    itemView.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
