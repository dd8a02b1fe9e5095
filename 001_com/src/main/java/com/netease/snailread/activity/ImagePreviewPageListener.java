/*
 * Tracks the selected page of ImagePreviewActivity's ViewPager: each selection stores the position
 * in currentPosition before updatePositionText runs; the scroll offset and scroll state callbacks
 * do nothing.
 */
package com.netease.snailread.activity;

import android.support.v4.view.ViewPager;

class ImagePreviewPageListener implements ViewPager.OnPageChangeListener {

    final ImagePreviewActivity activity;

    ImagePreviewPageListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPosition = position;
        activity.updatePositionText();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
