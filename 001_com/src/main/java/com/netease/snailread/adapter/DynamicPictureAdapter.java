/*
 * Shows a list of picture URLs in a RecyclerView, each item a fixed-size FrameLayout wrapping one
 * UrlImageView built in code. Creating a holder reads itemWidth and itemHeight, so setItemSize
 * must come before the first holders are made. Binding loads the URL sized to itemWidth, and
 * recycling drops the bitmap. Clicks are handled by a DynamicPictureClickListener given the
 * holder, the adapter and the item view.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.snailread.R;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.UrlImageView;

import java.util.List;

public class DynamicPictureAdapter extends RecyclerView.Adapter {
    private int itemWidth;
    private int itemHeight;
    private Context context;
    List<String> pictures;
    private int padding;
    OnPictureSelectedListener pictureListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPicture((PicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPicViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseImage((PicViewHolder) holder);
    }

    public DynamicPictureAdapter(Context context) {
        this.context = context;
        // A 6 dp gap is kept on the right and bottom of each item, converted to pixels once.
        padding = JsonUtils.dpToPx(context, 6.0F);
    }

    /**
     * Layout sizes of existing holders are not changed; only new holders and later URL sizing use
     * the new values.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    /**
     * Keeps the given list and redraws every item.
     */
    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    public void setOnPictureSelectedListener(OnPictureSelectedListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    @Override
    public int getItemCount() {
        return pictures != null ? pictures.size() : 0;
    }

    /**
     * Type 1 when the list has a single picture and type 2 when it has several; positions past the
     * end fall back to the default type.
     */
    @Override
    public int getItemViewType(int position) {
        if (pictures != null && pictures.size() > position) {
            return (pictures.size() > 1 ? 2 : 1);
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Clears the bitmap only when the item has the FrameLayout shape built in createPicViewHolder,
     * then lets RecyclerView finish the recycle.
     */
    public void releaseImage(PicViewHolder holder) {
        if (holder.itemView != null) {
            if (holder.itemView instanceof FrameLayout) {
                FrameLayout layout = (FrameLayout) holder.itemView;
                UrlImageView image =  (UrlImageView) layout.getChildAt(0);
                if (image != null) {
                    image.setImageBitmapSkipLayout(null, true);
                }
            }
        }
        super.onViewRecycled(holder);
    }

    public PicViewHolder createPicViewHolder(ViewGroup parent, int position) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        // Padding shrinks the picture, so the image is itemWidth minus the 6 dp padding in pixels
        // wide.
        layout.setPadding(0, 0, padding, padding);
        UrlImageView picture = new UrlImageView(context);
        picture.setColorShadow(context.getResources().getColor(R.color.common_rect_border_color), 1);
        picture.setBackgroundColor(context.getResources().getColor(R.color.activity_book_list_detail_bl_default_cover));
        picture.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        picture.setAdjustViewBounds(true);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.setImageNeedBackground(true);
        // itemWidth * 2/3 is integer arithmetic evaluated left to right, e.g. an itemWidth of 100
        // gives 200 / 3 = 66.
        picture.setProperty(2, itemWidth * 2/3, -1, 2, 0);
        layout.addView(picture);
        return new PicViewHolder(layout);
    }

    public void bindPicture(PicViewHolder holder, int position) {
        if (pictures != null && pictures.size() > position) {
            int size = 0;
            // Both view types request the URL at itemWidth pixels.
            if (getItemViewType(position) == 1) {
                size = itemWidth;
            } else {
                size = itemWidth;
            }
            holder.bind(pictures.get(position), size);
        }
    }

    protected class PicViewHolder extends RecyclerView.ViewHolder {
        final DynamicPictureAdapter adapter = DynamicPictureAdapter.this;
        public PicViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new DynamicPictureClickListener(this, DynamicPictureAdapter.this, itemView));
        }

        public void bind(String avatarUrl, int size) {
            if (itemView instanceof FrameLayout) {
                FrameLayout layout = (FrameLayout) itemView;
                UrlImageView image =  (UrlImageView) layout.getChildAt(0);
                if (image != null) {
                    // The old bitmap is cleared first so a reused item no longer shows the
                    // previous picture.
                    image.setImageBitmapSkipLayout(null, true);
                    image.setNeedRequest(false);
                    String sizedUrl = ImageUrlHelper.toSizedUrl(avatarUrl, size);
                    image.setIconUrl(sizedUrl);
                }
                // The tag holds the unsized URL, not the sized one passed to the image.
                itemView.setTag(avatarUrl);
            }
        }
    }

    /**
     * Callback reporting a chosen picture's position and URL.
     */
    public interface OnPictureSelectedListener {
        void onPictureSelected(int position, String url);
    }
}
