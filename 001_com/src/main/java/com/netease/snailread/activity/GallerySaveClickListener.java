/*
 * Handles taps on the gallery save button. When the clicked view's id is R.id.save, it logs an
 * analytics event and asks the activity to save the current image; any other id is ignored.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;

class GallerySaveClickListener implements View.OnClickListener {

    final GalleryImgBrowserActivity activity;

    GallerySaveClickListener(GalleryImgBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            EventTracker.logEvent("", new String[0]);
            activity.saveCurrentImage();
        }
    }
}
