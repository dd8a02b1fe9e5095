/*
 * Shows a feature page in a RecyclerView as a header row with the entry's text and banner image,
 * then one row per book review or answer, or a single placeholder row when the subject type is
 * neither. setSubjectType fixes contentType, and that value decides the item count, every view
 * type and how clicks are filtered. setData supplies the header entry and appends the list items.
 * Adapter positions past the header are shifted down by one through toDataPosition before items
 * are read or reported. Row click targets call this adapter's onClick, which finds the holder
 * through the clicked view's tag and forwards positions and view type to the registered
 * OnItemClickListener.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.ModuleEntryPage;
import com.netease.snailread.entity.Question;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FeatureListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType. The literal 1 used elsewhere is the placeholder
     * type for unsupported subjects, so any new code has to avoid 0, 1, 2 and 4.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_BOOK_REVIEW = 2;
    private static final int TYPE_ANSWER = 4;

    /**
     * Holds TYPE_BOOK_REVIEW, TYPE_ANSWER or 1. It is read by getItemCount, getItemViewType and
     * onClick, so it controls both the row layout and click filtering.
     */
    private int contentType;
    /**
     * 132dp converted to pixels once in the constructor and passed to every review and answer
     * holder. AnswerHolder uses it as the right margin that keeps text clear of the cover. For
     * example, at a display density of 2.0 this is 264 px.
     */
    private int coverWidth;

    /**
     * Holds BookReview or AnswerWrapper objects, which onBindViewHolder casts by view type, or one
     * empty placeholder Parcelable when contentType is 1.
     */
    private List<Parcelable> items = new ArrayList<>();
    /**
     * calendar and currentYear are created once and shared by all book review holders instead of
     * being built per row; currentYear is read at construction.
     */
    private Calendar calendar = Calendar.getInstance();
    private int currentYear;

    /**
     * Source of the header text and image; while it is null the header row binds nothing.
     */
    private ContentEntry contentEntry;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        /**
         * position is the adapter position, dataPosition is that value minus one for the header
         * (see toDataPosition), and type is the holder's view type.
         */
        void onItemClick(int position, int dataPosition, int type);
    }

    public FeatureListAdapter(Context context, String subjectType) {
        setSubjectType(subjectType);
        currentYear = calendar.get(Calendar.YEAR);
        coverWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 132, context.getResources().getDisplayMetrics());
    }

    public FeatureListAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null or unrecognised subject type, including the null passed by the one-argument
     * constructor, selects the placeholder type 1.
     */
    public void setSubjectType(String subjectType) {
        if ("BookReviewSubject".equals(subjectType)) {
            contentType = TYPE_BOOK_REVIEW;
        } else if ("AnswerSubject".equals(subjectType)) {
            contentType = TYPE_ANSWER;
        } else {
            contentType = 1;
        }
    }

    /**
     * Appends without clearing, so a second call adds its entries after the first; a null page is
     * ignored. In placeholder mode one empty Parcelable is added, but getItemCount reports 1
     * either way.
     */
    public void setData(ModuleEntryPage entryPage) {
        if (entryPage != null) {
            contentEntry = entryPage.getEntry();
            if (contentType == 1) {   // single placeholder item for the unsupported view
                items.add(new Parcelable() {
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                });
            } else if (entryPage.getMoreEntries() != null) {
                items.addAll(entryPage.getMoreEntries());
            }
            notifyDataSetChanged();
        }
    }

    public List<Parcelable> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEAD:
                // Layouts are inflated without a parent, so the root gets no RecyclerView layout
                // params from XML; the answer and placeholder holders set MATCH_PARENT width
                // themselves.
                itemView = inflater.inflate(R.layout.feature_list_item_head_view, null, false);
                viewHolder = new FeatureListAdapter.HeadHolder(itemView);
                break;
            case TYPE_BOOK_REVIEW:
                itemView = inflater.inflate(R.layout.list_item_book_review_list, null, false);
                // The cover in the shared review layout is resized to 116x91 dp for this list,
                // separately from coverWidth, which goes to the holder.
                View coverImage = itemView.findViewById(R.id.iv_cover);
                ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 91, parent.getContext().getResources().getDisplayMetrics());
                lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 116, parent.getContext().getResources().getDisplayMetrics());
                viewHolder = new BookParticularAdapter.BookReviewHolder(itemView, coverWidth, calendar, currentYear);
                ((BookParticularAdapter.BookReviewHolder) viewHolder).setOnClickListener(this);
                ((BookParticularAdapter.BookReviewHolder) viewHolder).setTitleMaxLines(2);
                break;
            case TYPE_ANSWER:
                itemView = inflater.inflate(R.layout.feature_list_item_answer_layout, null, false);
                viewHolder = new AnswerHolder(itemView, coverWidth);
                ((AnswerHolder) viewHolder).setOnClickListener(this);
                break;
            case 1:     // unsupported
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_item_unsupport, null);
                viewHolder = new UnsupportedHolder(itemView);
                ((UnsupportedHolder) viewHolder).setOnClickListener(this);
                break;
            default:
                viewHolder = new EmptyHolder(null);
                break;
        }
        // Applies the current skin to the new row once, at creation; rebinding does not repeat it.
        SkinManager.getInstance().refreshView(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // Only a full bind, with no payloads, redraws the row; a partial notify that carries
        // payloads leaves the holder unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Example: with a header and three answers, position 2 has type TYPE_ANSWER and reads
        // items.get(1).
        int itemViewType = getItemViewType(position);
        int dataPos = toDataPosition(position);
        switch (itemViewType) {
            case TYPE_HEAD:
                if (contentEntry != null) {
                    ((HeadHolder) viewHolder).bind(contentEntry.getContent(), contentEntry.getImageUrl());
                }
                break;
            case 1:
                ((UnsupportedHolder) viewHolder).bindPosition(position);
                break;
            case TYPE_BOOK_REVIEW:
                ((BookParticularAdapter.BookReviewHolder) viewHolder).bind((BookReview) items.get(dataPos), dataPos);
                break;
            case TYPE_ANSWER:
                ((AnswerHolder) viewHolder).bind((AnswerWrapper) items.get(dataPos), dataPos);
                break;
            default:
                break;
        }
    }

    /**
     * Maps an adapter position to an items index: 0 (the header) stays 0, n greater than 0 becomes
     * n-1, and -1 stays -1. In placeholder mode there is no header, but position 0 still maps to
     * 0.
     */
    public int toDataPosition(int realPosition) {
        return realPosition > 0 ? realPosition - 1 : realPosition;
    }

    @Override
    public int getItemCount() {
        // Placeholder mode shows exactly one row. Otherwise the count is one header plus each
        // item, so an empty list still shows the header.
        return contentType == 1 ? 1 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder mode returns 1 for every position; otherwise position 0 is the header and
        // every other row uses contentType.
        return contentType == 1 ? contentType : position == 0 ? TYPE_HEAD : contentType;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Each clickable holder built here stores itself as the tag of its click target when
            // bound. A view without that tag, such as an answer row never bound with both answer
            // and question, is ignored.
            if (v.getTag() instanceof RecyclerView.ViewHolder) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                // getAdapterPosition returns -1 while the holder has no position; toDataPosition
                // keeps -1, and the range check below then drops the click. The check also drops
                // indices at or past items.size().
                int position = holder.getAdapterPosition();
                int dataPosition = toDataPosition(position);
                if (contentType == 1) {     // unsupport
                    itemClickListener.onItemClick(position, dataPosition, holder.getItemViewType());
                } else if (dataPosition > -1 && dataPosition < items.size()) {
                    itemClickListener.onItemClick(position, dataPosition, holder.getItemViewType());
                }
            }
        }
    }

    /**
     * Fallback holder for view types outside the switch; getItemViewType only yields 0, 1, 2 and
     * 4.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for the single placeholder row; only its tv_update view reports clicks to the
     * adapter.
     */
    private static class UnsupportedHolder extends RecyclerView.ViewHolder {

        private TextView updateView;

        public UnsupportedHolder(View itemView) {
            super(itemView);
            updateView = (TextView) itemView.findViewById(R.id.tv_update);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setOnClickListener(View.OnClickListener l) {
            updateView.setOnClickListener(l);
        }

        public void bindPosition(int position) {
            updateView.setTag(this);
        }
    }

    /**
     * Inner class, so the expand listener can be given the enclosing adapter along with the
     * holder.
     */
    class HeadHolder extends BookParticularAdapter.MatchParentHolder {

        ExpandableTextView expandableView;

        private TextView expandToggle;
        private ImageView headCover;

        public HeadHolder(View itemView) {
            super(itemView);
            expandableView = (ExpandableTextView) itemView.findViewById(R.id.tv_expandable);
            expandToggle = (TextView) expandableView.findViewById(R.id.expand_collapse);
            headCover = (ImageView) itemView.findViewById(R.id.iv_feature_head);
            expandableView.setHiddenCollapsed(true);
            expandableView.setOnExpandStateChangeListener(new FeatureListExpandListener(this, FeatureListAdapter.this));
        }

        /**
         * Loads the banner at a screen-width URL with banner_default as the placeholder, then sets
         * the expandable text.
         */
        public void bind(String contentText, String imgUrl) {
            ImageLoader.getInstance().load(new ImageOptions()
                    .setUrl(ImageUrlHelper.toScreenWidthUrl(imgUrl))
                    .setImageView(headCover)
                    .setContext(headCover.getContext())
                    .setPlaceholderRes(R.drawable.banner_default)
                    .validate());
            expandableView.setText(contentText);
        }
    }

    /**
     * Answer row holder; it takes the width reserved for the cover from its creator.
     */
    public static class AnswerHolder extends RecyclerView.ViewHolder {

        private TextView summaryView;
        private TextView detailView;
        private TextView titleView;
        private ImageView coverView;
        private TextView praiseView;
        /**
         * Right margin applied to the title, praise and detail views whenever a cover is shown.
         */
        private int itemWidth;
        /**
         * 2dp in pixels, passed to setBlur when the cover is loaded.
         */
        private int padding;

        public AnswerHolder(View itemView, int width) {
            super(itemView);
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, itemView.getResources().getDisplayMetrics());
            summaryView = (TextView) itemView.findViewById(R.id.tv_summary);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            praiseView.setVisibility(View.VISIBLE);
            praiseView.setCompoundDrawables(null, null, null, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemWidth = width;
        }

        public void setOnClickListener(View.OnClickListener l) {
            itemView.setOnClickListener(l);
        }

        /**
         * Binds only when both answer and question exist; otherwise the views keep what a previous
         * binding left and no tag is set. The answer's edited image, title and summary take
         * precedence over the originals when they are non-empty.
         */
        public void bind(AnswerWrapper entry, int position) {
            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            ViewGroup.MarginLayoutParams praiseLayoutParams = (ViewGroup.MarginLayoutParams) praiseView.getLayoutParams();
            ViewGroup.MarginLayoutParams detailLayoutParams = (ViewGroup.MarginLayoutParams) detailView.getLayoutParams();
            Answer answer = entry.getAnswer();
            Question question = entry.getQuestion();

            if (answer != null && question != null) {

                // Example: an empty edited image and an image of "a.jpg" give "a.jpg"; if both are
                // empty, the cover is hidden.
                String coverUrl = TextUtils.isEmpty(answer.getEditImageUrl()) ?
                        answer.getImageUrl() : answer.getEditImageUrl();

                if (!TextUtils.isEmpty(coverUrl)) {
                    coverView.setVisibility(View.VISIBLE);
                    // The cover URL is sized to the cover's layout width in pixels.
                    ViewGroup.MarginLayoutParams coverLayoutParams = (ViewGroup.MarginLayoutParams) coverView.getLayoutParams();
                    ImageLoader.getInstance().load(new ImageOptions()
                            .setUrl(ImageUrlHelper.toSizedUrl(coverUrl, coverLayoutParams.width))
                            .setPlaceholderRes(R.drawable.bookreview_default_round_cover)
                            .setContext(coverView.getContext())
                            .setBlur(padding, true)
                            .setImageView(coverView)
                            .validate());

                    // Margins are set on every bind in both branches because a recycled holder
                    // would otherwise keep the previous row's margins.
                    titleLayoutParams.rightMargin = itemWidth;
                    praiseLayoutParams.rightMargin = itemWidth;
                    detailLayoutParams.rightMargin = itemWidth;
                } else {
                    coverView.setVisibility(View.GONE);
                    titleLayoutParams.rightMargin = 0;
                    praiseLayoutParams.rightMargin = 0;
                    detailLayoutParams.rightMargin = 0;
                }
                // The title falls back to the question text when the answer has no edited title.
                titleView.setText(TextUtils.isEmpty(answer.getEditTitle()) ? question.getQuestion() : answer.getEditTitle());
                detailView.setText(TextUtils.isEmpty(answer.getEditSummary()) ? answer.getSummary() : answer.getEditSummary());
                // Shows the question's view count and answer count, each passed through
                // JsonUtils.formatCount.
                summaryView.setText(formatCounts(question.getViewCount(), question.getAnswerCount()));
                // A zero like count hides the praise label. Otherwise the label is made visible
                // again, because the same holder may have hidden it for an earlier answer.
                if (answer.getLikeCount() == 0) {
                    praiseView.setVisibility(View.GONE);
                } else {
                    praiseView.setVisibility(View.VISIBLE);
                    praiseView.setText(praiseView.getContext().getString(R.string.book_review_item_praise_count, JsonUtils.formatCount(answer.getLikeCount())));
                }
                // onClick uses this tag to find the holder and its position.
                itemView.setTag(this);
            }
        }

        private CharSequence formatCounts(int clickCount, int answerCount) {
            return this.itemView.getContext().getString(R.string.read_trend_click_count_and_answer_count,
                    JsonUtils.formatCount(clickCount), JsonUtils.formatCount(answerCount));
        }
    }
}
