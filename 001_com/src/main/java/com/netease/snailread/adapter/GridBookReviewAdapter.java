/*
 * Shows book reviews as grid cells, each with a cover, title and view count. The constructor sets
 * the cell size: coverHeight and itemMargin shape each cell's cover container when a holder is
 * created, and coverWidth sizes the requested cover image at bind time. onCreateViewHolder and
 * onBindViewHolder delegate to createReviewHolder and bindReview. Each cell stores its BookReview
 * as its tag for the click handler built in ReviewHolder.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;

import java.util.List;

public class GridBookReviewAdapter extends RecyclerView.Adapter {

    private List<BookReview> reviews;
    private Context context;
    private int coverHeight;
    private int itemMargin;
    private int coverWidth;

    OnItemClickListener itemClickListener;

    /**
     * Leaves reviews and context null; getItemCount then returns 0, so no holder is created or
     * bound.
     */
    public GridBookReviewAdapter() {
    }

    public GridBookReviewAdapter(Context context, List<BookReview> reviews, int coverWidth, int coverHeight, int itemMargin) {
        this.context = context;
        this.reviews = reviews;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.itemMargin = itemMargin;
    }

    public interface OnItemClickListener {
        void onItemClick(BookReview entry);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Inflates from the constructor's context without attaching to parent; every cell uses the
     * same layout.
     */
    public ReviewHolder createReviewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_book_detail_review_item, null);
        return new ReviewHolder(v);
    }

    public void bindReview(ReviewHolder holder, int position) {
        BookReview entry = reviews.get(position);
        // The tag is set before the null check, so a null entry leaves the cell with a null tag
        // and its previous texts.
        holder.itemView.setTag(entry);
        if (entry != null) {
            holder.titleView.setText(entry.getTitle());
            // Concatenating with "" turns the int count into text; for example, 1200 is shown as
            // "1200".
            holder.countView.setText(entry.getViewCount() + "");
            if (!TextUtils.isEmpty(entry.getImageUrl())) {
                ImageLoader.getInstance().load(new ImageOptions()
                    .setUrl(ImageUrlHelper.toSizedUrl(entry.getImageUrl(), coverWidth))
                    .setContext(context)
                    .setImageView(holder.coverView)
                    .setBlur(10, true)
                    .validate());
            } else {
                // With no image URL the cover is cleared, so a recycled cell does not keep the
                // previous review's cover.
                holder.coverView.setImageDrawable(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReviewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReview((ReviewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return reviews != null ? reviews.size() : 0;
    }

    /**
     * Inner class, so its constructor can read the adapter's coverHeight and itemMargin; these are
     * applied once, when each holder is built.
     */
    class ReviewHolder extends RecyclerView.ViewHolder {
        final GridBookReviewAdapter adapter = GridBookReviewAdapter.this;

        private TextView titleView;
        private TextView countView;
        private ImageView coverView;

        public ReviewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            View coverParent = itemView.findViewById(R.id.rl_cover);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverParent.getLayoutParams();
            lp.height = coverHeight;
            // Gives each side half the margin. With itemMargin 16 px, each cover gets 8 px left
            // and right, so neighbouring covers sit 16 px apart.
            lp.leftMargin = itemMargin / 2;
            lp.rightMargin = itemMargin / 2;
            coverParent.setLayoutParams(lp);
            itemView.setOnClickListener(new GridBookReviewClickListener(this, GridBookReviewAdapter.this));
        }
    }
}
