/*
 * Shows a horizontal row of banner images in a recommendation feed. Each banner is requested at
 * its cover view's layout size through ImageLoader, using roundCorner in the setBlur option. The
 * scale type and setBlur arguments change depending on whether the item's image is valid. A click
 * resolves the holder's adapter position and reports sourceId, action id 21 and that banner's
 * target URL to the shared ReadTrendAdapter.OnItemClickListener. setData replaces the items only
 * for a non-empty list, while sourceId is always updated.
 */
package com.netease.snailread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.recommend.BannerRecommend;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;

import java.util.ArrayList;
import java.util.List;

public class InnerBannerGroupRecommendAdapter extends RecyclerView.Adapter {

    /**
     * setData copies incoming items into this list, so later changes to the caller's list are not
     * seen.
     */
    List<BannerRecommend> items = new ArrayList<>();
    private ReadTrendAdapter.OnItemClickListener clickListener;
    private int sourceId;
    private int roundCorner;

    public InnerBannerGroupRecommendAdapter(ReadTrendAdapter.OnItemClickListener clickListener, int roundCorner) {
        this.clickListener = clickListener;
        this.roundCorner = roundCorner;
    }

    /**
     * A null or empty list keeps the current banners and skips the notify, but sourceId still
     * changes, so later clicks report the new source against the old items.
     */
    public void setData(List<BannerRecommend> items, int sourceId) {
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        this.sourceId = sourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_single_banner, null);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannerViewHolder viewHolder = (BannerViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverView;
        private TextView nameView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
            // Banners show only an image, so the shared layout's name text is hidden once at
            // creation.
            nameView.setVisibility(View.GONE);
            // The holder is its own click listener and finds its row through the itemView tag set
            // in bind.
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            BannerRecommend item = items.get(position);
            // Layout params may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
            // These values, or 0 when there are no params, go unchanged into toBoundedUrl.
            int width = 0, height = 0;
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            if (params != null) {
                width = params.width;
                height = params.height;
            }
            // A valid image uses FIT_CENTER with setBlur(roundCorner). Otherwise CENTER_CROP is
            // used with setBlur(roundCorner, true). The URL is the same in both branches.
            if (item.isImageValid()) {
                coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().load(new ImageOptions()
                        .setUrl(ImageUrlHelper.toBoundedUrl(item.getImageUrl(), width, height))
                        .setImageView(coverView)
                        .setContext(coverView.getContext())
                        .setBlur(roundCorner)
                        .setPlaceholderRes(R.drawable.default_recommend_bannergroup_item_cover)
                        .validate());
            } else {
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().load(new ImageOptions()
                        .setUrl(ImageUrlHelper.toBoundedUrl(item.getImageUrl(), width, height))
                        .setImageView(coverView)
                        .setContext(coverView.getContext())
                        .setBlur(roundCorner, true)
                        .setPlaceholderRes(R.drawable.default_recommend_bannergroup_item_cover)
                        .validate());
            }
            itemView.setTag(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                if (view.getTag() instanceof RecyclerView.ViewHolder) {
                    // getAdapterPosition returns -1 while the adapter has pending updates, so the
                    // range check drops that click as well as stale positions.
                    int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
                    if (position > -1 && position < items.size()) {
                        String targetUrl = items.get(position).getTargetUrl();
                        clickListener.onItemClick(sourceId, 21, targetUrl);
                    }
                }
            }
        }
    }
}
