/*
 * Posted when no cached file is found. It hides the task's progress bar if there is one and shows
 * the gallery error page. The cast requires task.context to be a GalleryImgBrowserActivity.
 */
package com.netease.snailread.activity;

import android.view.View;

class GalleryLoadFailTask implements Runnable {

    final GalleryImageLoadTask task;

    GalleryLoadFailTask(GalleryImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.progressBar != null) {
            task.progressBar.setVisibility(View.GONE);
        }
        ((GalleryImgBrowserActivity) task.context).showErrorPage();
    }
}
