/*
 * Adapter that passes a bitmap saved by BookImageView on to the ReadBookView's actionListener.
 */
package com.netease.commonreader.view;

import android.graphics.Bitmap;

class ImageSaveCallback implements BookImageView.OnSaveImageListener {
    
    final ReadBookView readBookView;
    
    ImageSaveCallback(ReadBookView readBookView) {
        this.readBookView = readBookView;
    }
    
    @Override
    public void onSave(Bitmap bitmap) {
        // actionListener is set only by setActionListener; until then it is null and the bitmap is
        // dropped.
        if (readBookView.actionListener != null) {
            readBookView.actionListener.setBitmap(bitmap);
        }
    }
}
