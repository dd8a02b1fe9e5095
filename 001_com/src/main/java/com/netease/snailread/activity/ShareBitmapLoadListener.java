/*
 * Copies each loaded bitmap into SharePreviewActivity's note model as its cover, and does nothing
 * while that model is null.
 */
package com.netease.snailread.activity;

import android.graphics.Bitmap;

import com.netease.view.UrlImageView;

class ShareBitmapLoadListener implements UrlImageView.BitmapCallback {
    final SharePreviewActivity activity;
    
    @Override
	public void onBitmapLoaded(final Bitmap bitmap) {
        if (activity.noteModel != null) {
            activity.noteModel.setCover(bitmap);
        }
    }
    
    ShareBitmapLoadListener(final SharePreviewActivity activity) {
        super();
        this.activity = activity;
    }
}
