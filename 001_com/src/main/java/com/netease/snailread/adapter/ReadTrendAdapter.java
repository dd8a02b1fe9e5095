/*
 * Feeds a RecyclerView of mixed recommendation cards. getItemViewType maps each BaseRecommend's
 * type to one of eight holder kinds, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder routes to that holder's bindData or bindWithPayloads. The adapter owns the list
 * given to setItems, the current user id that hides the follow button on one's own posts,
 * preloaded strings, colors and sizes, and a cache of rounded label bitmaps that are drawn on
 * demand and shown in titles as image spans. Clicks find their holder through view tags, re-read
 * the item at its current adapter position, and report a numeric type and a data value to the
 * OnItemClickListener. Set both listeners before holders are created, because the nested-list
 * holders hand them to their inner adapters at construction.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.detector.ExposureDetector;
import com.netease.exposurestatis.detector.LinearPaddingDetector;
import com.netease.exposurestatis.view.ExposureLinearLayout;
import com.netease.snailread.R;
import com.netease.snailread.analytics.SkinDataPath;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Label;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.recommend.AnswerRecommend;
import com.netease.snailread.entity.recommend.BannerGroupRecommend;
import com.netease.snailread.entity.recommend.BannerRecommend;
import com.netease.snailread.entity.recommend.BaseRecommend;
import com.netease.snailread.entity.recommend.BookGroupRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.entity.recommend.LoginRecommend;
import com.netease.snailread.entity.recommend.UserGroupRecommend;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.view.VerticalCenterImageSpan;

import java.util.Collections;
import java.util.List;

/**
 * Holders are inner classes, so they read items, the cached resources, currentUserId and both
 * listeners straight from this adapter instance when they bind or handle a click.
 */
public class ReadTrendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Gets clicks from every holder kind here and from the inner adapters built after it was set.
     * While it is null, each onClick still works out its type and data but reports nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Package-private. BookRecommendHolder passes its current value to the inner adapter once, in
     * the holder's constructor, so a later reassignment here does not reach holders that already
     * exist.
     */
    ItemExposureListener itemExposureListener;
    /**
     * Holds the caller's list itself, not a copy, and every holder indexes it by position. After
     * changing the list the caller must call a notify method, or holders will bind or click
     * against shifted indexes.
     */
    private List<BaseRecommend> items;
    /**
     * Pixel size from read_trend_item_img_radius. It is passed as the setBlur argument on image
     * loads and as the constructor argument of the banner-group inner adapter.
     */
    private int imageRadius;
    /**
     * Upper bound on a label bitmap's width, so a long label cannot grow past the text area of a
     * card with 16dp padding on each side.
     */
    private int maxLabelWidth;
    private int avatarSize;
    private int avatarBorderColor;
    private String clickCountAndBookCountFormat;
    private String clickCountFormat;
    private String clickCountAndAnswerCountFormat;
    private String unknownReaderName;
    /**
     * Indexed by follow state plus one. followColors holds the matching colors at the same
     * indexes.
     */
    private String[] followTypes;
    private int[] followColors;
    /**
     * Keeps each drawn label bitmap keyed by its Label, so binding the same label again skips
     * measuring and drawing. Only createLabelBitmap reads and fills it.
     */
    private LruCache<Label, Bitmap> labelBitmapCache;
    /**
     * Kept non-null by the constructor and setCurrentUserId, so updateFollowButton can call equals
     * on it without a null check.
     */
    private String currentUserId;
    /**
     * Label metrics in pixels, converted from dp and sp once in the constructor.
     */
    private int labelPaddingStart, labelPaddingEnd, labelHeight, labelTextSize;
    private float labelCornerRadius;
    /**
     * labelRect and labelPaint are scratch objects reused for every label bitmap.
     * createLabelBitmap resets the rect bounds and the paint color before each draw.
     */
    private RectF labelRect;
    private Paint labelPaint;
    private Drawable transparentBackground;

    /**
     * One detector and one listener instance, shared by every ExposureLinearLayout root this
     * adapter creates. Holders tell themselves apart through the exposure_extra_data tag instead.
     */
    private final ExposureDetector exposureDetector = new LinearPaddingDetector();
    private final ExposureListener exposureListener = new ReadTrendExposureListener(this);

    /**
     * Partial-update markers passed as notifyItemChanged payloads. A holder redraws only the part
     * a marker names and skips markers it does not handle, so a marker sent to the wrong holder
     * kind changes nothing.
     */
    public enum UpdatePayload{
        UPDATE_FOLLOWTYPE,
        UPDATE_CLICK_COUNT,
        UPDATE_LIKED,
        UPDATE_BOOK_NAME
    }

    public ReadTrendAdapter(Context context) {
        // The cache must exist before any bind, because buildLabelSpan reaches it through
        // createLabelBitmap.
        labelBitmapCache = new ReadTrendLruCache(this, 1024 * 1024);
        loadResources(context);
        
        // Example on a 1080px-wide screen at density 3: padding becomes 48px and maxLabelWidth
        // becomes 1080 - 96 = 984px. labelHeight becomes 60px, the side paddings 21px each, and
        // labelCornerRadius 30px, which gives fully rounded ends.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageRadius = context.getResources().getDimensionPixelSize(R.dimen.read_trend_item_img_radius);
        int screenWidth = metrics.widthPixels;
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        maxLabelWidth = screenWidth - 2 * padding;
        labelPaddingStart = labelPaddingEnd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
        labelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        labelTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);
        // Half the height, so the round rect in createLabelBitmap draws as a pill, with
        // semicircular ends.
        labelCornerRadius = labelHeight / 2f;

        // A logged-out session gives an empty id, and a logged-in user with no uuid is normalized
        // to empty on the next line.
        currentUserId = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().getUuid() : "";
        if (currentUserId == null) {
            currentUserId = "";
        }

        labelRect = new RectF();
        // Anti-aliased paint with centered alignment, so the x passed to drawText in
        // createLabelBitmap is the horizontal middle of the text.
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Affects only binds that run after this call. Follow buttons already on screen keep their
     * state until their holder is bound again or receives UPDATE_FOLLOWTYPE.
     */
    public void setCurrentUserId(String userId) {
        currentUserId = userId;
        if (currentUserId == null) {
            currentUserId = "";
        }
    }

    /**
     * Resolved once, at construction. Holders read these fields on every bind instead of looking
     * up resources each time.
     */
    private void loadResources(Context context) {
        clickCountAndBookCountFormat = context.getString(R.string.read_trend_click_count_and_book_count);
        clickCountFormat = context.getString(R.string.read_trend_click_count);
        clickCountAndAnswerCountFormat = context.getString(R.string.read_trend_click_count_and_answer_count);
        unknownReaderName = context.getString(R.string.read_trend_reader_unknown_name);

        Resources resources = context.getResources();
        // Order matters: index 0 is the not-followed color, 1 followed and 2 mutual, matching
        // followTypes and the resId + 1 index used in updateFollowButton.
        followColors = new int[]{
                resources.getColor(R.color.state_not_follow_text_color),
                resources.getColor(R.color.state_followed_text_color),
                resources.getColor(R.color.state_follow_each_text_color),
        };
        followTypes = resources.getStringArray(R.array.follow_types);
        avatarBorderColor = resources.getColor(R.color.avatar_border_color);
        // Only this method assigns transparentBackground.
        transparentBackground = new ColorDrawable(resources.getColor(R.color.transparent));
        avatarSize = resources.getDimensionPixelSize(R.dimen.read_trend_item_user_avatar_icon_size);
    }

    /**
     * Replaces the whole list and redraws every visible row. Use notifyItemChanged with a payload
     * for single-field updates instead.
     */
    public void setItems(List<BaseRecommend> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the text unchanged when label is null. Otherwise it returns a builder whose first
     * character is an image span showing the label bitmap. The empty-text case still yields the
     * label followed by one space.
     */
    private CharSequence buildLabelSpan(TextView textView, String text, Label label) {
        CharSequence spannable = text;
        if (label != null) {
            // The span is tied to the TextView so it can align the image with that view's line
            // metrics.
            VerticalCenterImageSpan span = new VerticalCenterImageSpan(textView.getContext(), createLabelBitmap(label));
            span.setTextView(textView);
            // The line-spacing getters on TextView exist only from API 16, so older devices keep
            // the span's default scale and offset.
            if (Build.VERSION.SDK_INT >= 16) {
                span.setScale(textView.getLineSpacingMultiplier());
                span.setVerticalOffset(textView.getLineSpacingExtra());
            }
            // Two spaces: the span replaces the first one, and the second one leaves a visible gap
            // between the label image and the title text.
            SpannableStringBuilder builder = new SpannableStringBuilder("  ");
            builder.append(text);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the first character out of
            // the span.
            builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable = builder;
        }
        return spannable;
    }

    /**
     * Draws a filled pill in the label's color with white centered text, sized to the text, and
     * caches it. A cache hit returns the same Bitmap instance, so callers must not recycle or draw
     * into it.
     */
    private Bitmap createLabelBitmap(Label label) {
        Bitmap bitmap = labelBitmapCache.get(label);
        if (bitmap == null) {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // Width is the measured text plus both side paddings. Example: text measuring 60px
            // with 21px paddings gives 102px.
            int textWidth = (int) (labelPaint.measureText(label.getText()) + labelPaddingStart + labelPaddingEnd);
            // Clamps to maxLabelWidth. Text wider than that is still drawn centered, so both of
            // its ends are cut off by the bitmap edges.
            int bitmapWidth = Math.min(maxLabelWidth, textWidth);
            int bitmapHeight = labelHeight;
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
            Canvas canvas = new Canvas(bitmap);
            labelRect.set(0, 0, bitmapWidth, bitmapHeight);
            labelPaint.setColor(label.getColor());
            canvas.drawRoundRect(labelRect, labelCornerRadius, labelCornerRadius, labelPaint);
            Paint.FontMetricsInt fontMetricsInt = labelPaint.getFontMetricsInt();
            // Centers the text box vertically. ascent is negative, so for height 60, ascent -33
            // and descent 9 the baseline is (60 - 9 - 33) / 2 + 33 = 42. The glyphs then span from
            // 9 to 51, leaving 9px above and 9px below.
            int baseline = (bitmapHeight - fontMetricsInt.descent + fontMetricsInt.ascent) / 2 - fontMetricsInt.ascent;
            // The paint is shared, so the color switches from fill to text here and
            // createLabelBitmap sets it again for the next label.
            labelPaint.setColor(Color.WHITE);
            canvas.drawText(label.getText(), bitmapWidth / 2, baseline, labelPaint);
            labelBitmapCache.put(label, bitmap);
        }
        return bitmap;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setItemExposureListener(ItemExposureListener itemExposurelistener) {
        this.itemExposureListener = itemExposurelistener;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the RecyclerView shows nothing rather than
        // failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 for any recommend type outside 7..14, or for a position past the end of the
        // list.
        int type = -1;
        if (items != null && items.size() > position) {
            // maps the recommend item's type to the holder type used in onCreateViewHolder
            switch (items.get(position).getType()) {
                case 7: {
                    type = 0;
                    break;
                }
                case 8: {
                    type = 2;
                    break;
                }
                case 9: {
                    type = 1;
                    break;
                }
                case 10: {
                    type = 3;
                    break;
                }
                case 11: {
                    type = 4;
                    break;
                }
                case 12: {
                    type = 5;
                    break;
                }
                case 13: {
                    type = 6;
                    break;
                }
                case 14: {
                    type = 7;
                    break;
                }
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each viewType 0..7 creates a holder. Any other value leaves view and holder null.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 0: {
                // Inflating with a null parent drops the root's layout params from XML, which is
                // why most holder constructors install their own RecyclerView.LayoutParams.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_bookreview, null);
                holder = new BookTrendHolder(view);
                break;
            }
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_book_recommend, null);
                holder = new BookRecommendHolder(view);
                break;
            }
            case 2: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_person_recommend, null);
                holder = new PersonRecommendHolder(view);
                break;
            }
            case 3: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_banner, null);
                holder = new BannerHolder(view);
                break;
            }
            case 4: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_login, null);
                holder = new LoginHolder(view);
                break;
            }
            case 5: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_unsupport, null);
                holder = new UpdateHolder(view);
                break;
            }
            case 6: {
                // Shares the layout with viewType 0 but gets BookReviewHolder, whose binding and
                // click handling differ.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_bookreview, null);
                holder = new BookReviewHolder(view);
                break;
            }
            case 7: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_banner_group_recommend, null);
                // Only this holder takes imageRadius at construction. It forwards it to its inner
                // adapter.
                holder = new BannerGroupRecommendHolder(view, imageRadius);
                break;
            }
        }
        // Called for every newly created holder view, after the holder constructor has run.
        SkinManager.getInstance().refreshView(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Funnels full binds into the payload path with an empty list. An empty list makes each
        // payload-aware holder do a full bindData.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Dispatch goes by holder class, not by view type. BookRecommendHolder, BannerHolder,
        // LoginHolder and UpdateHolder ignore payloads and always rebind in full.
        if (holder instanceof BookTrendHolder) {
            ((BookTrendHolder) holder).bindWithPayloads(position, payloads);
        } else if (holder instanceof BookRecommendHolder) {
            ((BookRecommendHolder) holder).bindData(position);
        } else if (holder instanceof PersonRecommendHolder) {
            ((PersonRecommendHolder) holder).bindWithPayloads(position, payloads);
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bindData(position);
        } else if (holder instanceof LoginHolder) {
            ((LoginHolder) holder).bindData(position);
        } else if (holder instanceof UpdateHolder) {
            ((UpdateHolder) holder).bindData(position);
        } else if (holder instanceof BookReviewHolder) {
            ((BookReviewHolder) holder).bindWithPayloads(position, payloads);
        } else if (holder instanceof BannerGroupRecommendHolder) {
            ((BannerGroupRecommendHolder) holder).bindWithPayloads(position, payloads);
        }
    }

    /**
     * Holder for viewType 0: a book-review card showing the author, follow state, a labelled
     * title, a summary, an optional image, click data, the book name and a like control.
     */
    private class BookTrendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LottieAnimationView likeAnimation;
        private ImageView avatarView;
        private ImageView authMarkView;
        private ImageView followedIcon;
        private TextView nameView;
        private TextView followButton;
        private ViewStub detailStub;
        private TextView detailTitleView;
        private TextView detailDesView;
        private TextView reviewDataView;
        private ImageView detailImageView;
        private TextView likeCountView;
        private ImageView likeIconView;
        private View detailDivider;
        private View titleBar;
        private TextView bookNameView;

        public BookTrendHolder(View root) {
            super(root);

            // When the root can report exposure, it gets the shared detector and listener plus
            // extra data 0. BookReviewHolder tags its root with 1 and BookRecommendHolder with 3.
            if(root instanceof ExposureLinearLayout) {
                ((ExposureLinearLayout)root).setExposureDetector(exposureDetector);
                ((ExposureLinearLayout)root).setExposureListener(exposureListener);
                root.setTag(R.id.exposure_extra_data, Integer.valueOf(0));
            }

            likeAnimation = root.findViewById(R.id.lottie_like);
            avatarView = root.findViewById(R.id.iv_avatar);
            authMarkView = root.findViewById(R.id.iv_auth_mark);
            followedIcon = root.findViewById(R.id.iv_followed);
            nameView = root.findViewById(R.id.tv_name);
            followButton = root.findViewById(R.id.ll_follow_btn);
            detailStub = root.findViewById(R.id.book_detail_stub);
            detailTitleView = root.findViewById(R.id.tv_detail_title);
            detailDesView = root.findViewById(R.id.tv_detail_des);
            reviewDataView = root.findViewById(R.id.tv_review_data);
            detailImageView = root.findViewById(R.id.iv_detail_img);
            likeCountView = root.findViewById(R.id.tv_like_count);
            likeIconView = root.findViewById(R.id.iv_like_count);
            titleBar = root.findViewById(R.id.title_bar);
            bookNameView = root.findViewById(R.id.tv_review_book_name);
            // Every clickable child and the root share this holder's onClick, which branches on
            // the clicked view's id.
            detailImageView.setOnClickListener(this);
            titleBar.setOnClickListener(this);
            followButton.setOnClickListener(this);
            followedIcon.setOnClickListener(this);
            root.setOnClickListener(this);
            likeCountView.setOnClickListener(this);
            likeIconView.setOnClickListener(this);
            // Full width, content height, because the inflated root lost its XML params.
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            applyLegacyMargins(root.getContext());
        }

        /**
         * Below API 21, replaces the summary's top and bottom margins with 5dp and 4dp. The cast
         * requires the summary's parent to be a LinearLayout.
         */
        private void applyLegacyMargins(Context context) {
            boolean legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            if (legacy) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailDesView.getLayoutParams();
                layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
                layoutParams.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
            }
        }

        /**
         * With no payloads, rebinds everything. Otherwise each UpdatePayload refreshes one part
         * from the item now at this position. Payloads that are not UpdatePayload are skipped.
         */
        public final void bindWithPayloads(int position, List<Object> payloads) {
            if(payloads.isEmpty()) {
                bindData(position);
            } else {
                // Assumes the item here is still a BookReviewRecommend, which holds only if the
                // list was not reordered without a notify call.
                BookReviewRecommend item = (BookReviewRecommend) items.get(position);
                for (Object object : payloads) {
                    if (object instanceof UpdatePayload) {
                        UpdatePayload payload = (UpdatePayload) object;
                        switch (payload) {
                            case UPDATE_CLICK_COUNT: {
                                // Same inputs that bindData passes to updateClickCount: review
                                // type and like count.
                                updateClickCount(item.getReviewType(), item.getLikeCount());
                                break;
                            }
                            case UPDATE_FOLLOWTYPE: {
                                updateFollowButton(item.getUser().getUuid(), item.getFollowType());
                                break;
                            }
                            case UPDATE_LIKED: {
                                // The like control shows the comment count, the same field
                                // bindData uses.
                                updateLike(item.getCommentCount(), item.isHighlighted());
                                break;
                            }
                            case UPDATE_BOOK_NAME: {
                                updateBookName(item.getBookTitle());
                                break;
                            }
                            default:break;
                        }
                    }
                }
            }
        }

        /**
         * Shows the follow button with its normal background and hides the followed icon. Used for
         * the not-followed state.
         */
        private void resetFollowViews() {
            followButton.setVisibility(View.VISIBLE);
            followedIcon.setVisibility(View.GONE);
            followButton.setBackgroundResource(R.drawable.guide_btn_common_h56);
        }

        /**
         * Empty or null titles clear the text, so a recycled view does not keep the previous book
         * name.
         */
        private void updateBookName(String bookName) {
            if(TextUtils.isEmpty(bookName)) {
                bookNameView.setText("");
            } else {
                bookNameView.setText(bookNameView.getContext().getString(R.string.read_trend_book_name, bookName));
            }
        }

        /**
         * Hides the button on the user's own posts. Otherwise resId picks the label and color and
         * then the visibility of the button and icon. Example: resId -1 gives index 0, the
         * not-followed text and color, and resetFollowViews shows the button.
         */
        private void updateFollowButton(String targetId, int resId) {
            if (currentUserId.equals(targetId)) {
                followButton.setVisibility(View.GONE);
            } else {
                // Shifts the state range -1..1 onto array indexes 0..2.
                int followType = resId + 1;
                // Only followTypes' length is checked here. followColors has three entries, so the
                // arrays are expected to line up.
                if(followType < followTypes.length) {
                    followButton.setText(followTypes[followType]);
                    followButton.setTextColor(followColors[followType]);
                }
                // follow state: -1, 0 or 1
                switch (resId) {
                    case -1: {
                        resetFollowViews();
                        break;
                    }
                    case 0: {
                        hideFollowViews();
                        break;
                    }
                    case 1: {
                        hideFollowAndFollowedIcon();
                        break;
                    }
                }
            }
        }

        private void hideFollowViews() {
            followedIcon.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }

        private void hideFollowAndFollowedIcon() {
            followButton.setVisibility(View.GONE);
            followedIcon.setVisibility(View.GONE);
        }

        /**
         * A count of zero or less shows no number. The selected state on the icon and the count
         * marks a liked item.
         */
        private void updateLike(int count, boolean isLiked) {
            if (count > 0) {
                likeCountView.setText(JsonUtils.formatCount(count));
            } else {
                likeCountView.setText("");
            }
            likeIconView.setSelected(isLiked);
            likeCountView.setSelected(isLiked);
        }

        /**
         * Review types up to 1 show only the click count. Larger types also pass the type into the
         * second format argument. Example: type 3 with 120 clicks becomes
         * format(clickCountAndBookCountFormat, 120, 3).
         */
        private void updateClickCount(int reviewType, int clickCount) {
            if (reviewType <= 1) {
                reviewDataView.setText(String.format(clickCountFormat, clickCount));
            } else {
                reviewDataView.setText(String.format(clickCountAndBookCountFormat, clickCount, reviewType));
            }
        }

        /**
         * Full bind. Every view is set on each call, because recycled holders may still show
         * another item's content. A null item leaves the views as they were.
         */
        public final void bindData(int position) {
            final BookReviewRecommend item = (BookReviewRecommend) items.get(position);
            if (item != null) {
                bindUser(item.getUser(), item.getFollowType());
                detailTitleView.setText(buildLabelSpan(detailTitleView, item.getTitle(), item.getLabel()));
                detailDesView.setText(item.getSummary());
                // Hides any like animation left over from a previous item. The like click makes it
                // visible again.
                likeAnimation.setVisibility(View.INVISIBLE);
                final int reviewType = item.getReviewType();
                if(detailDivider != null) {
                    detailDivider.setVisibility(View.GONE);
                }
                // No content means no image. Otherwise content is loaded as a screen-width image
                // URL.
                if (TextUtils.isEmpty(item.getContent())) {
                    detailImageView.setVisibility(View.GONE);
                } else {
                    detailImageView.setVisibility(View.VISIBLE);
                    // Flagged content is fitted whole inside the view. Other content is
                    // center-cropped, and the two load with different setBlur arguments.
                    if(item.isContentFlagged()) {
                        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setPlaceholderRes(R.drawable.book_review_pic_default)
                                .setUrl(ImageUrlHelper.toScreenWidthUrl(item.getContent()))
                                .setImageView(detailImageView)
                                .setContext(detailImageView.getContext())
                                .setBlur(imageRadius)
                                .validate());
                    } else {
                        detailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setPlaceholderRes(R.drawable.book_review_pic_default)
                                .setUrl(ImageUrlHelper.toScreenWidthUrl(item.getContent()))
                                .setImageView(detailImageView)
                                .setContext(detailImageView.getContext())
                                .setBlur(imageRadius, true)
                                .validate());
                    }
                }
                updateClickCount(reviewType, item.getLikeCount());
                updateBookName(item.getBookTitle());
                // The image stores the holder under a keyed tag, the other views under the plain
                // tag. onClick checks both, so each clickable view must carry one of them.
                detailImageView.setTag(R.id.trend_iv_tag, this);
                titleBar.setTag(this);
                followButton.setTag(this);
                followedIcon.setTag(this);
                itemView.setTag(this);// 整个item也要注册
                likeCountView.setTag(this);
                likeIconView.setTag(this);
                likeCountView.setVisibility(View.VISIBLE);
                likeIconView.setVisibility(View.VISIBLE);
                // The like count shows the comment count, not the like count, matching updateLike
                // in the payload path.
                int commentCount = item.getCommentCount();
                if (commentCount > 0) {
                    likeCountView.setText(JsonUtils.formatCount(commentCount));
                } else {
                    likeCountView.setText("");
                }
                likeIconView.setSelected(item.isHighlighted());
                likeCountView.setSelected(item.isHighlighted());
            }
        }

        /**
         * Loads the avatar at avatarSize with a 1px border, and sets the name, the author mark and
         * the follow state. A null user leaves those views untouched.
         */
        private void bindUser(UserInfo userInfo, int followType) {
            if (userInfo != null) {
                ImageLoader.getInstance().load(new ImageOptions()
                        .setUrl(ImageUrlHelper.toBoundedUrl(userInfo.getImageUrl(), avatarSize, avatarSize))
                        .setImageView(avatarView)
                        .setContext(avatarView.getContext())
                        .setBorder(1, avatarBorderColor)
                        .validate());
                nameView.setText(userInfo.getNickName());
                boolean isAuthor = userInfo.isAuthUser();
                authMarkView.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
                updateFollowButton(userInfo.getUuid(), followType);
            }
            // Covers an empty nickname, and a null user on a view whose name was never set, by
            // showing the unknown-reader text.
            if (nameView.getText().length() == 0) {
                nameView.setText(unknownReaderName);
            }
        }

        /**
         * Gets the holder from the view's tag and reads the item at its current adapter position,
         * so the data stays right after inserts or removals. It then maps the clicked view id to a
         * type code and a data value.
         */
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder;
            if (v.getTag() instanceof RecyclerView.ViewHolder) {
                holder = (RecyclerView.ViewHolder) v.getTag();
            } else if (v.getTag(R.id.trend_iv_tag) instanceof RecyclerView.ViewHolder) {
                holder = (RecyclerView.ViewHolder) v.getTag(R.id.trend_iv_tag);
            } else {
                return;
            }

            // getAdapterPosition returns -1 while the holder is detached or pending a layout
            // update. Such clicks, and positions past a shrunken list, are dropped.
            int position = holder.getAdapterPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }

            final BookReviewRecommend item = (BookReviewRecommend) items.get(position);
            // -1 means the view id matched no case, and then the listener is not called.
            int type = -1;
            Object data = null;

            switch (v.getId()) {
                case R.id.book_detail_layout: {
                    data = item.getBookId();
                    type = 1;
                    break;
                }
                case R.id.book_review_layout: {
                    data = item.getReviewId();
                    type = 0;
                    break;
                }
                case R.id.iv_detail_img: {
                    data = item.getReviewId();
                    type = 16;
                    break;
                }
                case R.id.title_bar: {
                    // Author-related clicks send the author's uuid. item.getUser() is expected to
                    // be non-null here.
                    data = item.getUser().getUuid();
                    type = 3;
                    break;
                }
                case R.id.ll_follow_btn: {
                    data = item.getUser().getUuid();
                    type = 4;
                    break;
                }
                case R.id.iv_followed: {
                    data = item.getUser().getUuid();
                    type = 12;
                    break;
                }
                // Only an item that is not yet highlighted reacts. A second tap on a liked item
                // leaves type at -1 and reports nothing.
                case R.id.tv_like_count:
                case R.id.iv_like_count: {
                    if (!item.isHighlighted()) {
                        data = item.getReviewId();
                        type = 19;
                        // Plays the like animation only when a network connection is reported. Any
                        // exception from the parent chain or from loading the animation is
                        // swallowed, so the click still reaches the listener below.
                        try {
                            if (NetworkUtil2.isNetworkConnected() && v.getParent().getParent().getParent() instanceof View
                                    && NetworkUtil2.isNetworkConnected()) {
                                likeAnimation.setAnimation(SkinDataPath.getSkinDataFile());
                                likeAnimation.setVisibility(View.VISIBLE);
                                likeAnimation.playAnimation();
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                }
            }
            // Reports the adapter position, not a position inside a nested list.
            if (onItemClickListener != null && type > -1) {
                onItemClickListener.onItemClick(position, type, data);
            }
        }
    }


    /**
     * Holder for viewType 6: an answer card using the book-review layout. It has no follow
     * controls, and its clicks carry question and answer ids.
     */
    private class BookReviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LottieAnimationView likeAnimation;
        private ImageView avatarView;
        private ImageView authMarkView;
        private TextView nameView;
        private TextView detailTitleView;
        private TextView detailDesView;
        private TextView reviewDataView;
        private ImageView detailImageView;
        private TextView likeCountView;
        private ImageView likeIconView;
        private View titleBar;

        public BookReviewHolder(View root) {
            super(root);
            if(root instanceof ExposureLinearLayout) {
                ((ExposureLinearLayout)root).setExposureDetector(exposureDetector);
                ((ExposureLinearLayout)root).setExposureListener(exposureListener);
                // Exposure extra data 1 sets these cards apart from BookTrendHolder, which uses 0
                // on the same detector and listener.
                root.setTag(R.id.exposure_extra_data, Integer.valueOf(1));
            }

            likeAnimation = root.findViewById(R.id.lottie_like);
            avatarView = root.findViewById(R.id.iv_avatar);
            authMarkView = root.findViewById(R.id.iv_auth_mark);
            nameView = root.findViewById(R.id.tv_name);
            detailTitleView = root.findViewById(R.id.tv_detail_title);
            detailDesView = root.findViewById(R.id.tv_detail_des);
            reviewDataView = root.findViewById(R.id.tv_review_data);
            detailImageView = root.findViewById(R.id.iv_detail_img);
            likeCountView = root.findViewById(R.id.tv_like_count);
            likeIconView = root.findViewById(R.id.iv_like_count);
            titleBar = root.findViewById(R.id.title_bar);
            detailImageView.setOnClickListener(this);
            root.setOnClickListener(this);
            titleBar.setOnClickListener(this);
            likeCountView.setOnClickListener(this);
            likeIconView.setOnClickListener(this);
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            applyLegacyMargins(root.getContext());
            // The skin is refreshed here as well as in onCreateViewHolder.
            SkinManager.getInstance().refreshView(root);
        }

        private void applyLegacyMargins(Context context) {
            boolean legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            if (legacy) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailDesView.getLayoutParams();
                layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
                layoutParams.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
            }
        }

        /**
         * Handles UPDATE_LIKED and the Integer payload 1. Both refresh the like control from the
         * answer count, and 1 also rewrites the review-data line. Other values are ignored.
         */
        public final void bindWithPayloads(int position, List<Object> payloads) {
            if(payloads.isEmpty()) {
                bindData(position);
            } else {
                AnswerRecommend item = (AnswerRecommend) items.get(position);
                for (Object object : payloads) {
                    if(object instanceof UpdatePayload) {
                        UpdatePayload payload = (UpdatePayload) object;
                        switch (payload) {
                            case UPDATE_LIKED: {
                                updateLike(item.getAnswerCount(), item.isHighlighted());
                                break;
                            }
                            default:break;
                        }
                    } else if(object instanceof Integer) {
                        int pane = (Integer)object;
                        if(pane == 1) {
                            updateLike(item.getAnswerCount(), item.isHighlighted());
                            updateReviewData(item.getQuestionCount(), item.getQuestionType());
                        }
                    }
                }
            }
        }

        /**
         * Formats both numbers through JsonUtils.formatCount before they go into the format
         * string. bindData passes the raw ints instead.
         */
        private void updateReviewData(int clickCount, int answerCount) {
            reviewDataView.setText(String.format(clickCountAndAnswerCountFormat, JsonUtils.formatCount(clickCount), JsonUtils.formatCount(answerCount)));
        }

        /**
         * The same zero-or-less rule and selected-state handling as the book-review updateLike.
         */
        private void updateLike(int likeCount, boolean isLiked) {
            if (likeCount > 0) {
                likeCountView.setText(JsonUtils.formatCount(likeCount));
            } else {
                likeCountView.setText("");
            }
            likeIconView.setSelected(isLiked);
            likeCountView.setSelected(isLiked);
        }

        /**
         * Full bind for an answer card. The title, summary and image follow the book-review rules,
         * and the review-data line uses the question count and question type.
         */
        public final void bindData(int position) {
            final AnswerRecommend item = (AnswerRecommend) items.get(position);
            if (item != null) {
                bindUser(item.getUser());
                detailTitleView.setText(buildLabelSpan(detailTitleView, item.getTitle(), item.getLabel()));
                detailDesView.setText(item.getSummary());
                likeAnimation.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(item.getContent())) {
                    detailImageView.setVisibility(View.GONE);
                } else {
                    detailImageView.setVisibility(View.VISIBLE);
                    if(item.isContentFlagged()) {
                        detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setPlaceholderRes(R.drawable.book_review_pic_default)
                                .setUrl(ImageUrlHelper.toScreenWidthUrl(item.getContent()))
                                .setImageView(detailImageView)
                                .setContext(detailImageView.getContext())
                                .setBlur(imageRadius)
                                .validate());
                    } else {
                        detailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().load(new ImageOptions()
                                .setPlaceholderRes(R.drawable.book_review_pic_default)
                                .setUrl(ImageUrlHelper.toScreenWidthUrl(item.getContent()))
                                .setImageView(detailImageView)
                                .setContext(detailImageView.getContext())
                                .setBlur(imageRadius, true)
                                .validate());
                    }
                }
                reviewDataView.setText(String.format(clickCountAndAnswerCountFormat, item.getQuestionCount(), item.getQuestionType()));
                // The tags set up onClick. The image uses the keyed tag, and the root, title bar
                // and like views use the plain tag.
                detailImageView.setTag(R.id.trend_iv_tag, this);
                titleBar.setTag(this);
                itemView.setTag(this);
                likeCountView.setTag(this);
                likeIconView.setTag(this);
                // The like control shows the answer count, and highlighting marks it selected.
                int commentCount = item.getAnswerCount();
                if (commentCount > 0) {
                    likeCountView.setText(JsonUtils.formatCount(commentCount));
                } else {
                    likeCountView.setText("");
                }
                likeIconView.setVisibility(View.VISIBLE);
                likeIconView.setSelected(item.isHighlighted());
                likeCountView.setSelected(item.isHighlighted());
            }
        }

        /**
         * The same avatar, name and author-mark handling as in BookTrendHolder, without follow
         * state.
         */
        private void bindUser(UserInfo userInfo) {
            if (userInfo != null) {
                ImageLoader.getInstance().load(new ImageOptions()
                        .setUrl(ImageUrlHelper.toBoundedUrl(userInfo.getImageUrl(), avatarSize, avatarSize))
                        .setImageView(avatarView)
                        .setContext(avatarView.getContext())
                        .setBorder(1, avatarBorderColor)
                        .validate());
                nameView.setText(userInfo.getNickName());
                boolean isAuthor = userInfo.isAuthUser();
                authMarkView.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
            }
            if (nameView.getText().length() == 0) {
                nameView.setText(unknownReaderName);
            }
        }

        /**
         * The same holder lookup and position check as BookTrendHolder.onClick, with a different
         * set of ids and type codes.
         */
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder;
            if (v.getTag() instanceof RecyclerView.ViewHolder) {
                holder = (RecyclerView.ViewHolder) v.getTag();
            } else if (v.getTag(R.id.trend_iv_tag) instanceof RecyclerView.ViewHolder) {
                holder = (RecyclerView.ViewHolder) v.getTag(R.id.trend_iv_tag);
            } else {
                return;
            }
            int position = holder.getAdapterPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }

            final AnswerRecommend item = (AnswerRecommend) items.get(position);
            int type = -1;
            Object data = null;

            switch (v.getId()) {
                // A click on the image or on the review layout id sends the question id with the
                // same type code.
                case R.id.iv_detail_img:
                case R.id.book_review_layout: {
                    data = item.getQuestionId();
                    type = 18;
                    break;
                }
                case R.id.title_bar: {
                    data = item.getUser().getUuid();
                    type = 3;
                    break;
                }
                case R.id.tv_like_count:
                case R.id.iv_like_count: {
                    // An unliked item sends the answer id and may start the like animation. A
                    // liked item reports nothing.
                    if (!item.isHighlighted()) {
                        data = item.getAnswerId();
                        type = 20;
                        try {
                            if (NetworkUtil2.isNetworkConnected() && v.getParent().getParent().getParent() instanceof View) {
                                likeAnimation.setAnimation(SkinDataPath.getSkinDataFile());
                                likeAnimation.setVisibility(View.VISIBLE);
                                likeAnimation.playAnimation();
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                }
            }
            if (onItemClickListener != null && type > -1) {
                onItemClickListener.onItemClick(position, type, data);
            }
        }
    }

    /**
     * Holder for viewType 1: a title above a horizontally scrolling list of books, drawn by an
     * inner adapter.
     */
    private class BookRecommendHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView titleView;
        private InnerBookRecommendAdapter innerAdapter;

        public BookRecommendHolder(View root) {
            super(root);
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            recyclerView = root.findViewById(R.id.book_list_view);
            recyclerView.setHasFixedSize(true);
            titleView = root.findViewById(R.id.title_tv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // The inner adapter takes the click listener, and on the next line the exposure
            // listener, at this moment. Both must be set on this adapter beforehand to take effect
            // here.
            innerAdapter = new InnerBookRecommendAdapter(onItemClickListener);
            innerAdapter.setInnerExposureListener(itemExposureListener);
            recyclerView.setAdapter(innerAdapter);
            if(root instanceof ExposureLinearLayout) {
                ((ExposureLinearLayout)root).setExposureDetector(exposureDetector);
                ((ExposureLinearLayout)root).setExposureListener(exposureListener);
                root.setTag(R.id.exposure_extra_data, Integer.valueOf(3));
            }
        }

        /**
         * Replaces the inner list's books on each bind and passes along this row's position.
         */
        public void bindData(int position) {
            BookGroupRecommend item = (BookGroupRecommend)items.get(position);
            List<BookGroupRecommend.BookItem> books = item.getBooks();
            innerAdapter.setBooks(books, position);
            titleView.setText(item.getTitle());
        }
    }

    /**
     * Holder for viewType 2: a title above a horizontal list of users. Its root gets no exposure
     * detector.
     */
    private class PersonRecommendHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView titleView;
        private InnerPsersonRecommendAdapter innerAdapter;

        public PersonRecommendHolder(View root) {
            super(root);
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            recyclerView = root.findViewById(R.id.book_list_view);
            recyclerView.setHasFixedSize(true);
            titleView = root.findViewById(R.id.title_tv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            innerAdapter = new InnerPsersonRecommendAdapter(onItemClickListener);
            recyclerView.setAdapter(innerAdapter);
        }

        /**
         * Only the first payload is read. An Integer is taken as a position inside the inner list
         * and forwarded as an UPDATE_FOLLOWTYPE change to that one user cell.
         */
        public final void bindWithPayloads(int position, List<Object> payloads) {
            if(payloads.isEmpty()) {
                bindData(position);
            } else {
                Object object = payloads.get(0);
                if(object instanceof Integer) {
                    innerAdapter.notifyItemChanged((Integer)object, UpdatePayload.UPDATE_FOLLOWTYPE);
                }
            }
        }

        /**
         * Full bind: replaces the inner adapter's users and passes along this row's position.
         */
        public void bindData(int position) {
            UserGroupRecommend item = (UserGroupRecommend)items.get(position);
            List<UserGroupRecommend.UserItem> users = item.getUsers();
            innerAdapter.updateItems(users, position);
            titleView.setText(item.getTitle());
        }
    }

    /**
     * Holder for viewType 3: the root view is itself the banner ImageView, with a fixed height and
     * a click on the whole banner.
     */
    private class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView bannerView;

        public BannerHolder(View root) {
            super(root);
            bannerView = (ImageView)root;
            root.setOnClickListener(this);
            // Fixed banner height from a dimension resource, at full width.
            int height = root.getResources().getDimensionPixelSize(R.dimen.read_trend_item_banner_img_height);
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
        }

        public void bindData(int position) {
            BannerRecommend item = (BannerRecommend)items.get(position);
            ImageLoader.getInstance().load(new ImageOptions()
                    .setUrl(ImageUrlHelper.toScreenWidthUrl(item.getImageUrl()))
                    .setImageView(bannerView)
                    .setContext(bannerView.getContext())
                    .setPlaceholderRes(R.drawable.banner_default)
                    .validate());
            // Clicks read this keyed tag. It is set only in bindData.
            itemView.setTag(R.id.trend_iv_tag, this);
        }

        @Override
        public void onClick(View v) {
            // Reads the holder from the keyed tag and the item at its current position. The click
            // reports type 11 with the banner's target URL.
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag(R.id.trend_iv_tag);
            int position = viewHolder.getAdapterPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }
            final BannerRecommend item = (BannerRecommend) items.get(position);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, 11, item.getTargetUrl());
            }
        }
    }

    /**
     * Holder for viewType 4: a login prompt with a background image, a hint and four sign-in
     * icons.
     */
    private class LoginHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView loginImageView;
        private TextView summaryView;
        private ImageView wechatIcon;
        private ImageView weiboIcon;
        private ImageView mailIcon;
        private ImageView phoneIcon;

        public LoginHolder(View root) {
            super(root);
            summaryView = root.findViewById(R.id.tv_login_summary);
            loginImageView = root.findViewById(R.id.iv_login_img);
            wechatIcon = root.findViewById(R.id.iv_wechat);
            weiboIcon = root.findViewById(R.id.iv_weibo);
            mailIcon = root.findViewById(R.id.iv_mail);
            phoneIcon = root.findViewById(R.id.iv_phone);
            wechatIcon.setOnClickListener(this);
            weiboIcon.setOnClickListener(this);
            mailIcon.setOnClickListener(this);
            phoneIcon.setOnClickListener(this);
            root.setOnClickListener(this);
            // Keeps any layout params the root already has and forces them to full width and
            // content height.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
            root.setLayoutParams(layoutParams);
        }

        public void bindData(int position) {
            LoginRecommend item = (LoginRecommend)items.get(position);
            // The image URL comes from the item's action URL, loaded at screen width.
            ImageLoader.getInstance().load(new ImageOptions()
                    .setUrl(ImageUrlHelper.toScreenWidthUrl(item.getActionUrl()))
                    .setImageView(loginImageView)
                    .setContext(loginImageView.getContext())
                    .setBlur(imageRadius)
                    .validate());
            summaryView.setText(item.getHint());
            wechatIcon.setTag(this);
            weiboIcon.setTag(this);
            mailIcon.setTag(this);
            phoneIcon.setTag(this);
            itemView.setTag(this);
        }

        /**
         * Each icon maps to its own type code. Any other view, including the root, falls to the
         * default code 10.
         */
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            int type = -1;
            switch (resId) {
                case R.id.iv_wechat: {
                    type = 6;
                    break;
                }
                case R.id.iv_weibo: {
                    type = 7;
                    break;
                }
                case R.id.iv_mail: {
                    type = 8;
                    break;
                }
                case R.id.iv_phone: {
                    type = 9;
                    break;
                }
                default: {
                    type = 10;
                    break;
                }
            }
            if (onItemClickListener != null && type > -1) {
                // The holder comes from the plain tag set in bindData. No data value is sent, only
                // the position and the type.
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                onItemClickListener.onItemClick(holder.getAdapterPosition(), type, null);
            }
        }
    }

    /**
     * Holder for viewType 7: a title above a horizontal list of banners shown by an inner adapter.
     */
    private class BannerGroupRecommendHolder extends BookParticularAdapter.MatchParentHolder {
        private RecyclerView bookListView;
        private TextView titleView;
        private InnerBannerGroupRecommendAdapter innerAdapter;

        /**
         * rodius is the imageRadius passed in onCreateViewHolder and is forwarded to the inner
         * adapter.
         */
        public BannerGroupRecommendHolder(View root, int rodius) {
            super(root);
            bookListView = root.findViewById(R.id.book_list_view);
            bookListView.setHasFixedSize(true);
            titleView = root.findViewById(R.id.title_tv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            bookListView.setLayoutManager(layoutManager);
            bookListView.setHasFixedSize(true);
            innerAdapter = new InnerBannerGroupRecommendAdapter(onItemClickListener, rodius);
            bookListView.setAdapter(innerAdapter);
        }

        /**
         * Rebinds only when there are no payloads. Any payload leaves the row as it is.
         */
        public void bindWithPayloads(int position, List<Object> payloads) {
            if(payloads == null || payloads.isEmpty()) {
                bindData(position);
            }
        }

        /**
         * Replaces the inner adapter's banners and passes along this row's position.
         */
        public void bindData(int position) {
            BannerGroupRecommend item = (BannerGroupRecommend)items.get(position);
            List<BannerRecommend> banners = item.getBanners();
            innerAdapter.setData(banners, position);
            titleView.setText(item.getTitle());
        }
    }

    /**
     * Holder for viewType 5: a single tappable text view that reports type 13.
     */
    private class UpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView updateView;

        public UpdateHolder(View root) {
            super(root);
            updateView = root.findViewById(R.id.tv_update);
            updateView.setOnClickListener(this);
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        public void bindData(int position) {
            // Binding only attaches the holder to the text view, so onClick can find its position.
            updateView.setTag(this);
        }

        @Override
        public void onClick(View v) {
            // The holder comes from the tag set in bindData, and its current adapter position goes
            // to the listener with type 13.
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, 13, null);
            }
        }
    }

    /**
     * A callback for item exposure with a position, an item type code and a data value. The shown
     * code only stores it and hands it to BookRecommendHolder's inner adapter.
     */
    public interface ItemExposureListener {
        void onItemExposure(int position, int itemType, Object data);
    }

    /**
     * The single sink for clicks: the outer adapter position, a numeric type code picked by the
     * holder and the clicked view, and a data value such as an id, a uuid, a URL or null.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int type, Object data);
    }
}
