/*
 * ImageShowListener that opens the ReadBookView's full-size image viewer for a tapped page image.
 */
package com.netease.commonreader.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

class ImageShowHandler implements ImageShowListener {
    
    final ReadBookView readBookView;
    
    ImageShowHandler(ReadBookView readBookView) {
        this.readBookView = readBookView;
    }
    
    @Override
    public void showImage(Rect imageRect, Bitmap bitmap, String imageId, boolean fitWidth) {
        // The viewer is made visible before setImage, which also receives the container's current
        // width and height along with the image's own rectangle.
        readBookView.imageView.setVisibility(View.VISIBLE);
        readBookView.imageView.setImage(imageRect, bitmap, imageId, fitWidth, readBookView.getWidth(), readBookView.getHeight());
    }
    
}
