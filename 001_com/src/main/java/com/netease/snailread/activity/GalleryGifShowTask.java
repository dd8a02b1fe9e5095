/*
 * GalleryImageLoadTask posts this to the image view, so it runs on the UI thread. It hides the
 * task's progress bar and has Glide load the cached GIF file into the task's image view.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

class GalleryGifShowTask implements Runnable {

    final GalleryImageLoadTask task;
    final File file;

    GalleryGifShowTask(GalleryImageLoadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run() {
        task.progressBar.setVisibility(View.GONE);
        Glide.with(task.context)
                .load(file)
                .into(task.imageView);
    }
}
