/*
 * Shows picked image paths as thumbnails for a post being composed; an entry equal to a fixed
 * marker string is drawn as an add-more tile instead. Each path is decoded at bind time to the
 * configured thumbnail size. Image cells get a delete button and the add tile gets a tap handler,
 * and both clicks go to one OnItemClickListener with the view tag as position, -1 for the add
 * tile. At most nine entries are shown. The path list is the caller's own list, which removeItem
 * only reacts to.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.snailread.R;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.util.ImageUtil;

import java.util.List;

public class MomentsAddImageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<String> imagePaths;
    private OnItemClickListener<String> listener;
    /**
     * The default of 200 pixels is replaced in the constructor by the dimension resource.
     */
    private int imageSize = 200;

    public MomentsAddImageAdapter(Context context, OnItemClickListener<String> listener, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.listener = listener;
        imageSize = this.context.getResources().getDimensionPixelSize(R.dimen.activity_send_moments_image_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateImageViewHolder(parent, viewType);
    }

    public ImageViewHolder onCreateImageViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_moments_add_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindImageViewHolder((ImageViewHolder) holder, position);
    }

    public void onBindImageViewHolder(ImageViewHolder imageViewHolder, int position) {
        if (isAddButton(position)) {
            imageViewHolder.deleteButton.setVisibility(View.GONE);
            imageViewHolder.image.setImageResource(R.drawable.send_moments_add_more);
            imageViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // -1 marks the add tile for onClick.
            imageViewHolder.image.setTag(-1);
            imageViewHolder.image.setOnClickListener(this);
        } else {
            try {
                // Decoded during every bind, bounded to imageSize on both sides.
                Bitmap bitmap = ImageUtil.decodeWithOrientation(imagePaths.get(position), imageSize, imageSize);
                imageViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViewHolder.image.setImageBitmap(bitmap);
                // Thumbnails are not tappable; only the delete button reacts.
                imageViewHolder.image.setOnClickListener(null);
                imageViewHolder.deleteButton.setVisibility(View.VISIBLE);
                imageViewHolder.deleteButton.setOnClickListener(this);
                // The delete button's tag is the holder's layout position, passed to the listener
                // as the item position.
                imageViewHolder.deleteButton.setTag(imageViewHolder.getLayoutPosition());
            } catch (OutOfMemoryError e) {
                // If decoding runs out of memory the cell shows no image but still offers delete,
                // so the entry can still be removed.
                imageViewHolder.image.setImageDrawable(null);
                imageViewHolder.image.setOnClickListener(null);
                imageViewHolder.deleteButton.setVisibility(View.VISIBLE);
                imageViewHolder.deleteButton.setOnClickListener(this);
                imageViewHolder.deleteButton.setTag(imageViewHolder.getLayoutPosition());
            }
        }
    }

    private boolean isAddButton(int position) {
        // An entry equal to the marker string is the add tile wherever it sits in the list.
        return imagePaths.get(position).equals("key_add_more_image");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (imagePaths == null) {
            count = 0;
        } else if (imagePaths.size() > 9) {
            count = 9;
        } else {
            count = imagePaths.size();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener received an Integer tag during bind, which the cast
        // unboxes.
        int position = (int) v.getTag();
        if (-1 == position) {
            listener.onItemClick(v, position, "");
        } else {
            listener.onItemClick(v, position, "");
        }
    }

    public void removeItem(int position) {
        // Only notifies the RecyclerView; the entry must already be gone from the shared list.
        // Rebinding 0 to the new count refreshes the delete tags, which hold positions.
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, getItemCount());
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
