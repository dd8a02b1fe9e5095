/*
 * Lists book reviews, with a cover, a possibly tagged title, a summary of book count and update
 * date, a privacy badge and a like count. The constructor loads strings, colors, dimensions and
 * both praise icons once, and holders reuse them on every bind. A full bind goes through
 * BookReviewViewHolder.bind. A bind with a payload only updates the praise view from the first
 * payload. One shared click listener serves every row and praise view, and bind stores the holder
 * in both views' tags.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.snailread.R;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;

import java.util.Calendar;
import java.util.List;

public class BookReviewListAdapter extends RecyclerView.Adapter {

    /**
     * When true, bind may prefix the title with the draft tag.
     */
    private boolean showDraftTag = false;

    /**
     * One shared instance built with this adapter; it finds the holder through the tag that bind
     * sets.
     */
    private View.OnClickListener clickListener = new BookReviewListClickListener(this);
    private Context context;
    private String draftTag;
    private int draftColor;
    /**
     * Reused by every formatSummary call, which overwrites its time each time.
     */
    private Calendar calendar;
    /**
     * Captured once at construction and compared against each review's update year.
     */
    private int currentYear;
    private int titleMarginRight;
    /**
     * 38dp converted to pixels, for example 114px at density 3; used as the summary's left margin
     * when the privacy badge shows.
     */
    private int summaryIndent;
    /**
     * Index 0 is the not-liked icon from app resources; index 1 is the liked icon from skin
     * resources.
     */
    private Drawable[] praiseIcons;
    private List<BookReviewWrapper> reviews;

    /**
     * Package-visible and null until setItemClickListener is called.
     */
    OnReviewPraiseListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindBookReviewViewHolder((BookReviewViewHolder) viewHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindBookReviewViewHolder((BookReviewViewHolder) viewHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createBookReviewViewHolder(parent, position);
    }

    public BookReviewListAdapter(Context context, List<BookReviewWrapper> reviews, boolean showDraftTag) {
        this.context = context;
        this.reviews = reviews;
        this.showDraftTag = showDraftTag;
        draftTag = context.getString(R.string.book_review_item_tag_draft);
        draftColor = context.getResources().getColor(R.color.text_color_f7a650);
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        titleMarginRight = context.getResources().getDimensionPixelSize(R.dimen.activity_book_review_title_margin_right);
        summaryIndent =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f, context.getResources().getDisplayMetrics());
        praiseIcons = new Drawable[2];
        praiseIcons[0] = context.getResources().getDrawable(R.drawable.book_comment_ic_good_normal);
        praiseIcons[1] = SkinManager.getSkinResources().getDrawable("book_comment_ic_good_press");
        // Bounds are required because updatePraise uses setCompoundDrawables, which draws a
        // drawable at its set bounds; without bounds the icon has no size.
        for (Drawable icon : praiseIcons) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        }
    }

    public void setItemClickListener(OnReviewPraiseListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public BookReviewViewHolder createBookReviewViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_book_review_list, parent,
                false);
        return new BookReviewViewHolder(view);
    }

    public void bindBookReviewViewHolder(BookReviewViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public void bindBookReviewViewHolder(BookReviewViewHolder viewHolder, int position, List<Object> payloads) {
        // No payload means a full rebind of every view in the row.
        if (payloads.isEmpty()) {
            bindBookReviewViewHolder(viewHolder, position);
        } else {
            // Only the first payload is read, and it must be an Integer or the cast fails. The row
            // then shows that count as liked: a payload of 5 shows "5" with the liked icon.
            int praiseCount = (int) payloads.get(0);
            viewHolder.updatePraise(praiseCount, true);
        }
    }

    @Override
    public int getItemCount() {
        return reviews == null ? 0 : reviews.size();
    }

    private CharSequence formatSummary(BookReview review) {
        calendar.setTimeInMillis(review.getUpdateTime());
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so March reads 2 and is shown as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        StringBuilder sb = new StringBuilder();
        int bookCount = review.getBookCount();
        // The book count segment appears only for a positive count; zero books gives just the
        // date.
        if (bookCount > 0) {
            sb.append(context.getString(R.string.book_review_item_summary_book, JsonUtils.formatCount(bookCount)));

        }
        // A review from an earlier year shows year, month and day, while one from the current year
        // shows only month and day.
        if (year < currentYear) {
            sb.append(context.getString(R.string.book_review_item_summary_update_time_include_yaer,
                    year, month, day));
        } else {
            sb.append(context.getString(R.string.book_review_item_summary_update_time, month, day));
        }
        // The builder itself is returned as the CharSequence.
        return sb;
    }


    class BookReviewViewHolder extends RecyclerView.ViewHolder {

        private TextView summaryView;
        private TextView titleView;
        private ImageView coverView;
        private TextView privacyView;
        private TextView praiseView;
        private LottieAnimationView likeAnimation;

        public BookReviewViewHolder(View itemView) {
            super(itemView);
            summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            privacyView = (TextView) itemView.findViewById(R.id.tv_privacy);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            likeAnimation = (LottieAnimationView) itemView.findViewById(R.id.lottie_like);
            praiseView.setVisibility(View.VISIBLE);
            praiseView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
            // Replaces the inflated params so the row fills the list width and wraps its content
            // height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void bind(int position) {
            // The position must be a valid index into a non-null list; there is no bounds check
            // here.
            BookReviewWrapper wrapper = reviews.get(position);
            BookReview review = wrapper.getReview();
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            ViewGroup.MarginLayoutParams praiseParams = (ViewGroup.MarginLayoutParams) praiseView.getLayoutParams();
            ViewGroup.MarginLayoutParams likeParams = (ViewGroup.MarginLayoutParams) likeAnimation.getLayoutParams();
            String coverImageUrl = review.getImageUrl();
            if (!TextUtils.isEmpty(coverImageUrl)) {
                coverView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(new ImageOptions().setUrl(coverImageUrl).setPlaceholderRes(R.drawable.bookreview_default_cover).setContext(context)
                        .setImageView(coverView).validate());
                // With a cover, the title and praise views keep titleMarginRight free on the
                // right. The like animation keeps that margin plus a fixed -13dp offset, the same
                // offset used when there is no cover.
                praiseParams.rightMargin = titleParams.rightMargin = titleMarginRight;
                likeParams.rightMargin = titleMarginRight + JsonUtils.dpToPx(context, -13.0F);
            } else {
                coverView.setVisibility(View.GONE);
                titleParams.rightMargin = 0;
                praiseParams.rightMargin = 0;
                likeParams.rightMargin = JsonUtils.dpToPx(context, -13.0F);
            }

            // The tag is added only when the flag is on and the status equals 1. The color span
            // covers exactly the tag characters at the start of the title.
            if (showDraftTag && review.getStatus() == 1) {
                SpannableString titleString = new SpannableString(draftTag + review.getTitle());
                ForegroundColorSpan color = new ForegroundColorSpan(draftColor);
                titleString.setSpan(color, 0, draftTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(titleString);
            } else {
                titleView.setText(review.getTitle());
            }
            summaryView.setText(formatSummary(review));
            ViewGroup.MarginLayoutParams summaryParams = (ViewGroup.MarginLayoutParams) summaryView.getLayoutParams();
            // When private, the badge shows and the summary is moved right by summaryIndent;
            // otherwise the indent is reset to 0 for recycled rows.
            if (review.isPrivacy()) {
                privacyView.setVisibility(View.VISIBLE);
                summaryParams.leftMargin = summaryIndent;
            } else {
                privacyView.setVisibility(View.GONE);
                summaryParams.leftMargin = 0;
            }
            updatePraise(review.getLikeCount(), review.isCurrentUserLiked());
            // Both views carry the holder so the shared click listener can find the row whichever
            // view is tapped.
            itemView.setTag(this);
            praiseView.setTag(this);
        }

        /**
         * Example: (0, false) shows empty text and the normal icon, (0, true) shows "1" and the
         * liked icon, and (12, true) shows the formatted 12.
         */
        public void updatePraise(int count, boolean isLike) {
            // a liked review always shows at least one like
            if (isLike && count == 0) {
                count = 1;
            }
            String countText = count > 0 ? JsonUtils.formatCount(count) : "";
            praiseView.setText(countText);
            praiseView.setSelected(isLike);
            Drawable drawable = isLike ? praiseIcons[1] : praiseIcons[0];
            praiseView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public interface OnReviewPraiseListener {
        void onPraiseChanged(int position, int action);
    }

}
