package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.detector.ExposureDetector;
import com.netease.exposurestatis.detector.LinearPaddingDetector;
import com.netease.exposurestatis.view.ExposureFrameLayout;
import com.netease.exposurestatis.view.ExposureLinearLayout;
import com.netease.snailread.R;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.BookCopyRightView;
import com.netease.snailread.view.exposure.BookParticularGuessExposureLayout;
import com.netease.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookParticularAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Shared with every BookReviewHolder, which overwrites its time on each summary build, so its
     * value only has meaning inside a single buildSummary call.
     */
    private Calendar calendar = Calendar.getInstance();
    private String introduction;
    private BookWrapper book;
    /**
     * -1 means the total is not known yet. Both header rows stay hidden until a value of 0 or more
     * is bound, and the review header compares this total with shownQuestionCount.
     */
    private int questionCount = -1;
    /**
     * Number of questions held after the last append or replace. For example, a total of 8 with 5
     * shown makes the all-questions button visible.
     */
    private int shownQuestionCount = -1;
    /**
     * GuessHolder reads this only in its constructor, so setExposureParentStart must run before
     * the guess row is first created for that row to get the value.
     */
    private int exposureParentStart = -1;
    private List<QuestionWrapper> questions = new ArrayList<>();
    private List<BookReview> bookReviews = new ArrayList<>();
    private List<BookState> guessBooks = new ArrayList<>();
    /**
     * One detector instance is shared by every review and question row; setExposureParentStart
     * sets its custom padding.
     */
    private final ExposureDetector exposureDetector = new LinearPaddingDetector();
    private final ExposureListener exposureListener = new BookParticularExposureListener(this);

    private int titleMarginRight;
    /**
     * Read once when the adapter is built; buildSummary adds the year only to dates earlier than
     * this one.
     */
    private int currentYear = calendar.get(Calendar.YEAR);

    ContentLengthListener contentLengthListener;
    ItemExposureListener itemExposureListener;
    private OnItemClickListener onItemClickListener;

    public BookParticularAdapter(Context context) {
        // Right margin given to a review's title and like count, but only when that review shows a
        // cover image.
        titleMarginRight = context.getResources().getDimensionPixelSize(R.dimen.activity_book_review_title_margin_right);
    }

    public void setOnContentLengthChangedListener(ContentLengthListener contentLengthChangedListener) {
        this.contentLengthListener = contentLengthChangedListener;
    }

    public void setExposureParentStart(int exposureParentStart) {
        // The cast holds because the field is always created as a LinearPaddingDetector.
        this.exposureParentStart = exposureParentStart;
        ((LinearPaddingDetector)this.exposureDetector).setCustomPadding(exposureParentStart);
    }

    /**
     * Each call keeps at most the first five items of the incoming list and adds them after the
     * rows already held; a null list does nothing. For example, 0 held and 7 incoming adds 5 rows
     * at positions 2 to 6.
     */
    public void appendQuestions(List<QuestionWrapper> questions) {
        if (questions != null) {
            int oldQuestionCount = this.questions.size();
            if (questions.size() > 5) {
                this.questions.addAll(questions.subList(0, 5));
            } else {
                this.questions.addAll(questions);
            }
            this.shownQuestionCount = this.questions.size();
            // Questions begin at position 2, after the introduction and question header, so the
            // new rows start at 2 plus the old count.
            notifyItemRangeInserted(2 + oldQuestionCount, this.shownQuestionCount - oldQuestionCount);
        }
    }

    /**
     * A null or empty list leaves the current questions in place, so this method never empties the
     * section.
     */
    public void replaceQuestions(List<QuestionWrapper> questions) {
        if (questions != null && !questions.isEmpty()) {
            int oldQuestionCount = this.questions.size();
            this.questions.clear();
            if (questions.size() > 5) {
                this.questions.addAll(questions.subList(0, 5));
            } else {
                this.questions.addAll(questions);
            }

            int newQuestionCount = this.shownQuestionCount = this.questions.size();
            // The notifications cover the overlap plus the difference. For example, 3 held and 8
            // incoming keeps 5: positions 2 to 4 change and 5 to 6 are inserted. With 5 held and 2
            // incoming, positions 2 to 3 change and 4 to 6 are removed.
            if (newQuestionCount > oldQuestionCount) {
                notifyItemRangeChanged(2, oldQuestionCount);
                notifyItemRangeInserted(2 + oldQuestionCount, newQuestionCount - oldQuestionCount);
            } else if (newQuestionCount == oldQuestionCount) {
                notifyItemRangeChanged(2, oldQuestionCount);
            } else {
                notifyItemRangeChanged(2, newQuestionCount);
                notifyItemRangeRemoved(2 + newQuestionCount, oldQuestionCount - newQuestionCount);
            }
        }
    }

    /**
     * Matches by question id, puts the new Question object into the first matching wrapper and
     * redraws that row at list index plus 2. With no match, nothing changes.
     */
    public void updateQuestion(QuestionWrapper question) {
        if (question != null && !this.questions.isEmpty()) {
            int count = this.questions.size();
            for (int i=0; i<count; i++) {
                QuestionWrapper wrapper = this.questions.get(i);
                if (wrapper.getQuestion().getQuestionId() == question.getQuestion().getQuestionId()) {
                    wrapper.setQuestion(question.getQuestion());
                    notifyItemChanged(i + 2);
                    break;
                }
            }
        }
    }

    /**
     * Same id lookup as updateQuestion, but only the answer count on the stored Question is
     * changed.
     */
    public void updateQuestionCount(long questionId, int count) {
        if (!questions.isEmpty()) {
            int size = questions.size();
            for (int i = 0; i < size; i ++) {
                QuestionWrapper wrapper = questions.get(i);
                if (wrapper.getQuestion().getQuestionId() == questionId) {
                    wrapper.getQuestion().setAnswerCount(count);
                    notifyItemChanged(i + 2);
                    break;
                }
            }
        }
    }

    /**
     * Reviews come after the questions and the review header, so the first new row is at 2 +
     * question count + 1 + old review count. For example, 3 questions and 4 reviews put the next
     * review at 10. No five-item cap is applied to reviews.
     */
    public void appendBookReviews(List<BookReview> bookReviews) {
        if (bookReviews != null) {
            int oldReviewCount = this.bookReviews.size();
            this.bookReviews.addAll(bookReviews);
            notifyItemRangeInserted(2 + questions.size() + 1 + oldReviewCount, bookReviews.size());
        }
    }

    /**
     * The guess row is always second to last, so only that row is redrawn. The stored list is
     * replaced, not merged, and a null list is ignored.
     */
    public void setGuessBooks(List<BookState> guessBooks) {
        if (guessBooks != null) {
            this.guessBooks.clear();
            this.guessBooks.addAll(guessBooks);
            notifyItemChanged(getItemCount()-2);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setItemExposureListener(ItemExposureListener l) {
        itemExposureListener = l;
    }

    /**
     * The text goes out as a payload, so a bound introduction row only has its text reset through
     * the payload branch of onBindViewHolder. Null or empty text is ignored and the previous
     * introduction stays.
     */
    public void setIntroduction(String intro) {
        if (!TextUtils.isEmpty(intro)) {
            introduction = intro;
            notifyItemChanged(0, intro);
        }
    }

    public void setBook(BookWrapper book) {
        if (book != null) {
            this.book = book;
            notifyItemChanged(getItemCount()-1);
        }
    }

    /**
     * Redraws the review header at questions.size() + 2, because its all-questions button depends
     * on this total. The question header at position 1 gets the count as an Integer payload.
     */
    public void setQuestionCount(int count) {
        questionCount = count;
        notifyItemChanged(this.questions.size() + 2);
        notifyItemChanged(1, count);
    }

    /**
     * Puts a new question in the first question slot, position 2, and raises the total. The header
     * is refreshed by payload. Here the list is not trimmed to five and shownQuestionCount keeps
     * its value.
     */
    public void addQuestion(QuestionWrapper question) {
        questions.add(0, question);
        notifyItemInserted(2);
        // If the total was still -1, this step leaves it at 0.
        questionCount += 1;
        notifyItemChanged(1, questionCount);
    }

    /**
     * Gives a question held with id 0 the id of the passed question. The first stored question
     * with the same book id and equal text takes it. No row is redrawn.
     */
    public void applyQuestionId(Question question) {
        if (question != null) {
            for (QuestionWrapper wrapper : questions) {
                Question storedQuestion = wrapper.getQuestion();
                if (storedQuestion.getQuestionId() == 0 &&
                        storedQuestion.getQuestion() != null &&
                        storedQuestion.getBookId() == question.getBookId() &&
                        storedQuestion.getQuestion().equals(question.getQuestion())) {
                    storedQuestion.setQuestionId(question.getQuestionId());
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are inflated with a null parent, so their root layout params are not applied; the
        // holders set full width themselves. Any other type, including -1 from getItemViewType,
        // gets an empty placeholder view.
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_particular_item_introduction, null, false);
                holder = new IntroductionHolder(view);
                break;
            case 1 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question, null, false);
                holder = new QuestionItemHolder(view, 0);
                break;
            case 2 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_particular_item_bookreivew_title, null, false);
                holder = new BookReviewTitleHolder(view);
                break;
            case 3 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_book_review_list, null, false);
                // Review holders share the adapter's calendar and current year. Their clicks go to
                // onClick, which finds the holder through the item view's tag.
                holder = new BookReviewHolder(view, titleMarginRight, calendar, currentYear);
                ((BookReviewHolder)holder).setOnClickListener(this);
                ((BookReviewHolder)holder).bindExposure(exposureDetector, exposureListener);
                break;
            case 4 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_particular_item_guess, null, false);
                holder = new GuessHolder(view);
                break;
            case 5 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_particular_item_copyright, null, false);
                holder = new CopyRightHolder(view);
                break;
            case 6 :
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_title, null, false);
                holder = new QuestionTitleHolder(view);
                break;
            default:
                view = new View(parent.getContext());
                holder = new EmptyHolder(view);
                break;
        }
        // Applies the current skin to each new view before it is returned.
        SkinManager.getInstance().refreshView(view);

        return holder;
    }

    /**
     * Turns an adapter position into an index in the questions or reviews list; other types and
     * out-of-range positions come back unchanged. With 3 questions, position 4 of type 1 gives 2,
     * and position 6 of type 3 gives 6-2-3-1 = 0.
     */
    public int toDataPosition(int position, int viewType) {
        if (position > -1 && position < getItemCount()) {
            switch (viewType) {
                case 1 :
                    position = position - 1 - 1;
                    break;
                case 3 :
                    position = position - 1 - 1 - questions.size() - 1;
                    break;
            }
        }

        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // With no payload, the row gets a full bind through the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int viewType = getItemViewType(position);
            int dataPosition = toDataPosition(position, viewType);
            switch (viewType) {
                case 0 :
                    if (!payloads.isEmpty() && payloads.get(0) instanceof String) {
                        String content = (String) payloads.get(0);
                        ((IntroductionHolder) holder).setIntroduction(content);
                    }
                    break;
                case 1 :
                    ((QuestionAdapter.QuestionViewHolder) holder).bindData(questions.get(dataPosition), position);
                    break;
                case 5 :
                    if (payloads.get(0) instanceof BookWrapper) {
                        BookWrapper book = (BookWrapper) payloads.get(0);
                        ((CopyRightHolder) holder).bind(book);
                    }
                    break;
                case 6 :
                    if (payloads.get(0) instanceof Integer) {
                        Integer questionCount = (Integer) payloads.get(0);
                        ((QuestionTitleHolder) holder).bind(questionCount);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full bind: each row type reads the adapter's current fields, or its list at the
        // converted data index.
        int viewType = getItemViewType(position);
        int dataPosition = toDataPosition(position, viewType);

        switch (viewType) {
            case 0 :
                ((IntroductionHolder)holder).setIntroduction(introduction);
                break;
            case 1 :
                ((QuestionAdapter.QuestionViewHolder)holder).bindData(questions.get(dataPosition), position);
                break;
            case 2 :
                ((BookReviewTitleHolder)holder).bind(questionCount, questionCount > shownQuestionCount);
                break;
            case 3 :
                ((BookReviewHolder)holder).bind(bookReviews.get(dataPosition), dataPosition);
                break;
            case 4 :
                ((GuessHolder)holder).bind(guessBooks);
                break;
            case 5 :
                ((CopyRightHolder)holder).bind(this.book);
                break;
            case 6 :
                ((QuestionTitleHolder)holder).bind(questionCount);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        if (position == 0) {
            viewType = 0;
        } else if (position == 1) {
            viewType = 6;
        } else if (position == getItemCount() - 1) {
            viewType = 5;
        } else if (position == getItemCount() - 2) {
            viewType = 4;
        } else if (!questions.isEmpty() && position >= 2 && position < questions.size()+2) {
            viewType = 1;
        } else if (position == questions.size() + 1 + 1) {
            viewType = 2;
        } else if (!bookReviews.isEmpty() && position > questions.size() + 1 + 1 && position <= questions.size() + 1 + 1 + bookReviews.size()) {
            viewType = 3;
        }

        return viewType;
    }

    /**
     * Five fixed rows always count, even before any data arrives; their holders stay hidden or
     * empty until data is bound.
     */
    @Override
    public int getItemCount() {
        // introduction, question title, book review title, guess, copyright, questions, book reviews
        return 1 + 1 + 1 + 1 + 1 + bookReviews.size() + questions.size();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored. Review rows report their adapter position and
        // review index. The two review-header buttons report -1, type 2 and 0 or 1. Guess slots
        // report their slot index and book, the guess button -1, and the question button type 6.
        if (onItemClickListener != null) {
            switch (v.getId()) {
                case R.id.item_book_review_layout:
                    // The holder was stored as the tag in BookReviewHolder.bind. The index is
                    // worked out again from the current adapter position, and results outside the
                    // review list are dropped.
                    if (v.getTag() instanceof RecyclerView.ViewHolder) {
                        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag();
                        int position = viewHolder.getAdapterPosition();
                        int dataPosition = toDataPosition(position, viewHolder.getItemViewType());
                        if (dataPosition > -1 && dataPosition < bookReviews.size()) {
                            onItemClickListener.onItemClick(position, viewHolder.getItemViewType(), dataPosition, bookReviews.get(dataPosition));
                        }
                    }
                    break;
                case R.id.all_question_btn :
                    onItemClickListener.onItemClick(-1, 2, 0, null);
                    break;
                case R.id.bookreview_btn :
                    onItemClickListener.onItemClick(-1, 2, 1, null);
                    break;
                case R.id.guess_item1 :
                case R.id.guess_item2 :
                case R.id.guess_item3 :
                case R.id.guess_item4 :
                case R.id.guess_item5 :
                case R.id.guess_item6 :
                    // GuessHolder.bind sets the slot index tag. Unused slots carry a null tag, so
                    // their clicks do nothing.
                    if (v.getTag() instanceof Integer) {
                        int index = (Integer) v.getTag();
                        BookState book = guessBooks.get(index);
                        onItemClickListener.onItemClick(-1, 4, index, book);
                    }
                    break;
                case R.id.guess_btn:
                    onItemClickListener.onItemClick(-1, 4, -1, null);
                    break;
                case R.id.question_btn :
                    onItemClickListener.onItemClick(-1, 6, 0, null);
                    break;
            }
        }
    }

    /**
     * Callback with a row position, a type string and the data of an exposed row.
     */
    public interface ItemExposureListener {
        void onItemExposure(int position, String type, Object data);
    }

    /**
     * viewType is the code of the clicked row and dataPosition an index within that section, or
     * the -1, 0 or 1 codes sent by onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int viewType, int dataPosition, Object dataObj);
    }

    /**
     * Sets the root to full width and wrap-content height, because the view was inflated without a
     * parent.
     */
    public static class MatchParentHolder extends RecyclerView.ViewHolder {
        public MatchParentHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private class CopyRightHolder extends MatchParentHolder {
        private BookCopyRightView copyRightView;

        public CopyRightHolder(View itemView) {
            super(itemView);
            copyRightView = (BookCopyRightView) itemView.findViewById(R.id.view_copyright);
        }

        public void bind(BookWrapper book) {
            copyRightView.bindBook(book);
        }
    }

    /**
     * Shows up to six recommended books in fixed slots. The row starts GONE and becomes visible
     * only once a non-empty list is bound.
     */
    private class GuessHolder extends MatchParentHolder {
        private View guessLayout;
        private ImageView[] covers = new ImageView[6];
        private TextView[] names = new TextView[6];
        private View[] items = new View[6];
        private View guessButton;

        public GuessHolder(View itemView) {
            super(itemView);
            itemView.setVisibility(View.GONE);
            guessLayout = itemView.findViewById(R.id.guess_layout);
            guessLayout.setVisibility(View.GONE);
            // exposureParentStart is read only here, once, when the holder is created.
            if (itemView instanceof BookParticularGuessExposureLayout && exposureParentStart > -1) {
                ((BookParticularGuessExposureLayout)itemView).setSpecialParentStart(exposureParentStart);
            }

            guessButton = itemView.findViewById(R.id.guess_btn);
            guessButton.setOnClickListener(BookParticularAdapter.this);

            items[0] = itemView.findViewById(R.id.guess_item1);
            items[1] = itemView.findViewById(R.id.guess_item2);
            items[2] = itemView.findViewById(R.id.guess_item3);
            items[3] = itemView.findViewById(R.id.guess_item4);
            items[4] = itemView.findViewById(R.id.guess_item5);
            items[5] = itemView.findViewById(R.id.guess_item6);

            for (int i=0; i< 6; i++) {
                covers[i] = (ImageView) items[i].findViewById(R.id.iv_cover);
                names[i] = (TextView) items[i].findViewById(R.id.book_name);
                items[i].setOnClickListener(BookParticularAdapter.this);
                // Slots that support exposure report through the adapter's shared listener, with
                // setManulCompute enabled.
                if (items[i] instanceof ExposureLinearLayout) {
                    ((ExposureLinearLayout) items[i]).setExposureListener(BookParticularAdapter.this.exposureListener);
                    ((ExposureLinearLayout) items[i]).setManulCompute(true);
                }
            }
        }

        /**
         * A non-empty list makes the row visible, and only the first six books are shown. Slots
         * past the list size become INVISIBLE, keeping their space, and lose their index tag so
         * clicks on them are ignored. An empty list hides every slot but leaves the row's own
         * visibility unchanged.
         */
        public void bind(List<BookState> guessBooks) {
            if (guessBooks != null && !guessBooks.isEmpty()) {
                itemView.setVisibility(View.VISIBLE);
                guessLayout.setVisibility(View.VISIBLE);
            }
            if (guessBooks != null) {
                int count = guessBooks.size();
                for (int i=0; i < 6; i++) {
                    items[i].setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
                    if (i >= count) {
                        items[i].setTag(null);
                        continue;
                    }
                    BookState book = guessBooks.get(i);
                    ImageLoader.getInstance().load(new ImageOptions()
                            .setUrl(ImageUrlHelper.toSizedUrl(book.coverPath, -1))
                            .setContext(covers[i].getContext())
                            .setImageView(covers[i])
                            .validate());
                    names[i].setText(book.title);
                    items[i].setTag(i);
                    // The book id and the type "Book" are stored as tags for exposure reporting.
                    items[i].setTag(R.id.exposure_extra_data, book.bookId);
                    items[i].setTag(R.id.exposure_extra_type, "Book");
                }
            }
        }

    }

    public static class BookReviewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView summaryView;
        private TextView praiseView;
        private int rightMargin;
        private Calendar calendar;
        private int currentYear;
        private int spacingPx;

        public BookReviewHolder(View view, int rightMargin, Calendar calendar, int currentYear) {
            super(view);
            // 2dp converted to pixels for the current screen, then passed to setBlur when the
            // cover loads.
            spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, view.getResources().getDisplayMetrics());
            summaryView = (TextView) view.findViewById(R.id.tv_summary);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            titleView.setLineSpacing(0, 1.2f);
            coverView = (ImageView) view.findViewById(R.id.iv_cover);
            praiseView = (TextView) view.findViewById(R.id.tv_praise);
            praiseView.setVisibility(View.VISIBLE);
            // Clears the like count's compound drawables so it shows text only.
            praiseView.setCompoundDrawables(null, null, null, null);
            view.findViewById(R.id.tv_privacy).setVisibility(View.GONE);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.rightMargin = rightMargin;
            this.calendar = calendar;
            this.currentYear = currentYear;
        }

        /**
         * Only an ExposureFrameLayout root takes the detector and listener; other roots get no
         * exposure tracking.
         */
        public void bindExposure(ExposureDetector detector, ExposureListener listener) {
            if (itemView instanceof ExposureFrameLayout) {
                ((ExposureFrameLayout)itemView).setExposureDetector(detector);
                ((ExposureFrameLayout)itemView).setExposureListener(listener);
            }
        }

        public void setTitleMaxLines(int maxLines) {
            titleView.setMaxLines(maxLines);
        }

        public void setOnClickListener(View.OnClickListener l) {
            itemView.setOnClickListener(l);
        }

        public void bind(BookReview review, int position) {
            // Edited image and title win over the originals when they are not empty. Margins are
            // set on every bind, because recycled holders carry the last review's values:
            // rightMargin with a cover and 0 without.
            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            ViewGroup.MarginLayoutParams praiseLayoutParams = (ViewGroup.MarginLayoutParams) praiseView.getLayoutParams();

            final String url = TextUtils.isEmpty(review.getEditImageUrl()) ? review.getImageUrl() : review.getEditImageUrl();
            if (!TextUtils.isEmpty(url)) {
                coverView.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coverView.getLayoutParams();
                // The image is requested at the cover's layout width, with a placeholder while it
                // loads.
                ImageLoader.getInstance().load(new ImageOptions()
                        .setUrl(ImageUrlHelper.toSizedUrl(url, layoutParams.width))
                        .setPlaceholderRes(R.drawable.bookreview_default_round_cover)
                        .setContext(coverView.getContext())
                        .setBlur(spacingPx, true)
                        .setImageView(coverView)
                        .validate());
                titleLayoutParams.rightMargin = rightMargin;
                praiseLayoutParams.rightMargin = rightMargin;
            } else {
                coverView.setVisibility(View.GONE);
                titleLayoutParams.rightMargin = 0;
                praiseLayoutParams.rightMargin = 0;
            }

            if (!TextUtils.isEmpty(review.getEditTitle())) {
                titleView.setText(review.getEditTitle());
            } else {
                titleView.setText(review.getTitle());
            }

            summaryView.setText(buildSummary(review));

            // A like count of zero hides the like view; otherwise it shows the formatted count.
            if (review.getLikeCount() == 0) {
                praiseView.setVisibility(View.GONE);
            } else {
                praiseView.setVisibility(View.VISIBLE);
                praiseView.setText(praiseView.getContext().getString(R.string.book_review_item_praise_count, JsonUtils.formatCount(review.getLikeCount())));
            }

            // The holder tag serves onClick; the review id and "BookReview" tags serve exposure
            // reporting.
            itemView.setTag(this);
            itemView.setTag(R.id.exposure_extra_data, review.getBookReviewId());
            itemView.setTag(R.id.exposure_extra_type, "BookReview");
        }

        /**
         * Builds the summary as an optional book count, a dot separator and a date. The count part
         * appears only when it is above zero. The year is added only for dates before currentYear.
         * Month adds 1 because Calendar months start at 0, so March is 3.
         */
        private CharSequence buildSummary(BookReview review) {
            calendar.setTimeInMillis(review.getUpdateTime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            StringBuilder builder = new StringBuilder();
            int bookCount = review.getBookCount();
            if (bookCount > 0) {
                builder.append(itemView.getContext().getString(R.string.book_particular_bookreview_summary_book, JsonUtils.formatCount(bookCount)));
                builder.append(" · ");
            }
            if (year < currentYear) {
                builder.append(itemView.getContext().getString(R.string.book_review_item_summary_update_time_include_yaer, year, month, day));
            } else {
                builder.append(itemView.getContext().getString(R.string.book_review_item_summary_update_time, month, day));
            }

            return builder;
        }
    }

    class IntroductionHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the outer adapter reachable from this holder.
         */
        final BookParticularAdapter adapter = BookParticularAdapter.this;
        private ExpandableTextView introView;
        View divider;
        TextView expandCollapse;

        /**
         * Starts from the adapter's current introduction, since setIntroduction may have run
         * before this row was created. Expand state changes go to a listener that gets both this
         * holder and the adapter.
         */
        public IntroductionHolder(View itemView) {
            super(itemView);
            introView = (ExpandableTextView) itemView.findViewById(R.id.tv_expandable);
            divider = itemView.findViewById(R.id.divider_view);
            expandCollapse = (TextView) introView.findViewById(R.id.expand_collapse);
            introView.setText(introduction);
            introView.setHiddenCollapsed(true);
            introView.setOnExpandStateChangeListener(new BookParticularExpandListener(this, BookParticularAdapter.this));
        }

        public void setIntroduction(String intro) {
            introView.setText(intro);
        }
    }

    /**
     * Review header: hidden until a total of 0 or more is bound. It holds the all-questions button
     * and the book-review button, and both route to onClick.
     */
    private class BookReviewTitleHolder extends MatchParentHolder {
        private View titleLayout;
        private TextView allQuestionButton;
        private TextView bookReviewButton;

        public BookReviewTitleHolder(View itemView) {
            super(itemView);
            allQuestionButton = (TextView) itemView.findViewById(R.id.all_question_btn);
            bookReviewButton = (TextView) itemView.findViewById(R.id.bookreview_btn);
            allQuestionButton.setOnClickListener(BookParticularAdapter.this);
            bookReviewButton.setOnClickListener(BookParticularAdapter.this);
            titleLayout = itemView.findViewById(R.id.bookreview_title_layout);
            titleLayout.setVisibility(View.GONE);
        }

        public void bind(int count, boolean showAllQuestion) {
            if (count > -1) {
                titleLayout.setVisibility(View.VISIBLE);
            }
            allQuestionButton.setVisibility(showAllQuestion ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Question rows with exposure tracking. Opening a question's answers is sent to the adapter's
     * listener as type 1 with position -1 and the wrapper, instead of using the base behaviour.
     */
    private class QuestionItemHolder extends QuestionAdapter.QuestionViewHolder {

        public QuestionItemHolder(View itemView, int type) {
            super(itemView, type);
            bindExposure(exposureDetector, exposureListener);
            questionView.setLineSpacing(0, 1.2f);
        }

        @Override
        protected void openAnswerList(Context context, QuestionWrapper question, int position) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(-1, 1, -1, question);
            }
        }

        @Override
        protected void bindData(QuestionWrapper question, int position) {
            super.bindData(question, position);
            itemView.setTag(R.id.exposure_extra_data, question.getQuestion().getQuestionId());
            itemView.setTag(R.id.exposure_extra_type, "Question");
        }
    }

    /**
     * Placeholder for unmatched view types; it has no content.
     */
    private class EmptyHolder extends MatchParentHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    private class QuestionTitleHolder extends MatchParentHolder {

        private View questionLayout;
        private TextView questionTitle;
        private TextView questionButton;

        public QuestionTitleHolder(View itemView) {
            super(itemView);
            questionLayout = itemView.findViewById(R.id.question_layout);
            questionLayout.setVisibility(View.GONE);
            questionTitle = (TextView) itemView.findViewById(R.id.question_title);
            questionButton = (TextView) itemView.findViewById(R.id.question_btn);
            questionButton.setOnClickListener(BookParticularAdapter.this);
        }

        /**
         * A total of -1 keeps the header hidden and 0 shows the plain title. For example, 12 shows
         * the title followed by " (12)", grey from the space to the end.
         */
        public void bind(int questionCount) {
            if (questionCount > -1) {
                questionLayout.setVisibility(View.VISIBLE);
            }
            if (questionCount <= 0) {
                questionTitle.setText(R.string.activity_question_title);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                Context context = itemView.getContext();
                builder.append(context.getText(R.string.activity_question_title));
                int index = builder.length();
                builder.append(" ");
                builder.append("(").append(JsonUtils.formatCount(questionCount)).append(")");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_B3B3B3));
                builder.setSpan(colorSpan, index, builder.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionTitle.setText(builder);
            }
        }
    }

    /**
     * Callbacks for the introduction's expand and collapse changes; set through
     * setOnContentLengthChangedListener.
     */
    public interface ContentLengthListener {
        public void onExpandStateChanged(boolean expanded);
        public void onCollapseStateChanged(boolean collapsed);
    }
}
