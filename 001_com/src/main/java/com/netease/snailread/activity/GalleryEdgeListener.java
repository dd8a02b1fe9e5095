/*
 * Shows a toast when the gallery pager is pushed past its first or last image, with a separate
 * prompt string for each edge. It only reads strings from the activity and changes no state.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.cacheimg.GalleryViewPager;

class GalleryEdgeListener implements GalleryViewPager.OnEdgeListener {

    final GalleryImgBrowserActivity activity;

    GalleryEdgeListener(GalleryImgBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstImage() {
        ToastUtils.show(activity.getString(R.string.activity_gallery_img_browser_first_img_prompt));
    }

    @Override
    public void onLastImage() {
        ToastUtils.show(activity.getString(R.string.activity_gallery_img_browser_last_img_prompt));
    }
}
