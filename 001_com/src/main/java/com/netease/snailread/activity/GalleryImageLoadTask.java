/*
 * Resolves one gallery image from the local cache and chooses how to display it. run looks up the
 * cached file for the url, position and height. A file that exists is tagged on the image view
 * with its path and a type marker: 1 for urls ending in .gif and 0 otherwise. GIFs go to
 * GalleryGifShowTask through imageView.post, and other images go to
 * GalleryImgBrowserActivity.loadImage with cropToFit and the progress bar. A missing file posts
 * GalleryLoadFailTask.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.widget.ProgressBar;

import com.netease.snailread.R;
import com.netease.snailread.view.cacheimg.TouchImageView;

import java.io.File;

final class GalleryImageLoadTask implements Runnable {

    final Context context;
    final String url;
    final int position;
    final int height;
    final TouchImageView imageView;
    final ProgressBar progressBar;
    final boolean cropToFit;

    GalleryImageLoadTask(Context context, String url, int position, int height, TouchImageView imageView,
                         ProgressBar progressBar, boolean cropToFit) {
        this.context = context;
        this.url = url;
        this.position = position;
        this.height = height;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.cropToFit = cropToFit;
    }

    @Override
    public void run() {
        File imageFile = GalleryImgBrowserActivity.getCachedImageFile(context, url, position, height);
        if (imageFile != null && imageFile.exists()) {
            imageView.setTag(R.id.topic_gallery_img_file_path, imageFile.getPath());
            // The GIF check is case-sensitive on the url, so a url ending in .GIF takes the
            // normal-image path.
            if (url.endsWith(".gif")) {//gif
                imageView.setTag(R.id.topic_gallery_img_type, 1);
                // post queues the Glide display on the image view's UI thread rather than running
                // it inside run.
                imageView.post(new GalleryGifShowTask(this, imageFile));
            } else {//normal img
                imageView.setTag(R.id.topic_gallery_img_type, 0);
                GalleryImgBrowserActivity.loadImage(context, imageView, imageFile.getPath(), cropToFit, progressBar);
            }
        } else {
            imageView.post(new GalleryLoadFailTask(this));
        }
    }
}
