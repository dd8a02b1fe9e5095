/*
 * Tap handler for the image viewer. A double tap toggles touchImage's zoom between 1x and 2x and
 * refreshes the zoom buttons, and a single tap hides the viewer with its animation.
 */
package com.netease.commonreader.view;

import android.view.View;

class ImageTapCallback implements CustomForBookImageRelativeLayout.OnTapListener {
    
    final BookImageView imageView;
    
    ImageTapCallback(BookImageView imageView) {
        this.imageView = imageView;
    }
    
    @Override
    public void onDoubleTap() {
        if (imageView.touchImage.getVisibility() == View.VISIBLE) {
            // Only a scale of exactly 1.0 zooms in; any other value, such as 2.0 or 1.5, goes back
            // to 1.0.
            if (imageView.touchImage.getScale() == 1.0f) {
                imageView.touchImage.zoomTo(2.0f);
            } else {
                imageView.touchImage.zoomTo(1.0f);
            }
            imageView.updateZoomButtons();
        }
    }

    @Override
    public void onSingleTap() {
        // Taps are ignored while touchImage is not visible.
        if (imageView.touchImage.getVisibility() == View.VISIBLE) {
            imageView.hideWithAnimation();
        }
    }
}
