/*
 * Forwards each newly selected pager index to GalleryImgBrowserActivity.updateIndex. Scroll
 * offsets and scroll-state changes are ignored, so the index changes only when a page becomes
 * selected.
 */
package com.netease.snailread.activity;

import android.support.v4.view.ViewPager;

class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {

    final GalleryImgBrowserActivity activity;

    GalleryPageChangeListener(GalleryImgBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        activity.updateIndex(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
