/*
 * Tracks one gallery image load by toggling its progress bar. Start shows the bar and end hides
 * it, each only when the bar is not null. onLoadError does nothing, and the image is optionally
 * switched to CENTER_CROP when loading ends.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.netease.snailread.view.cacheimg.ImageLoader;
import com.netease.snailread.view.cacheimg.TouchImageView;

final class GalleryImageLoadListener implements ImageLoader.ImageLoadListener {

    final ProgressBar progressBar;
    final boolean centerCrop;
    final TouchImageView imageView;

    GalleryImageLoadListener(ProgressBar progressBar, boolean centerCrop, TouchImageView imageView) {
        this.progressBar = progressBar;
        this.centerCrop = centerCrop;
        this.imageView = imageView;
    }

    @Override
    public void onLoadStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadEnd() {
        // centerCrop can only switch the view to CENTER_CROP; when it is false, the view keeps
        // whatever scale type it already had.
        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError(Exception e) {

    }
}
