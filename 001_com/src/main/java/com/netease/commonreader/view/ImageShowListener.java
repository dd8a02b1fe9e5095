/*
 * Callback that carries a tapped image's rectangle, bitmap, id and fit-width flag to whatever
 * shows it.
 */
package com.netease.commonreader.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ImageShowListener {
    public void showImage(Rect imageRect, Bitmap bitmap, String imageId, boolean fitWidth);
}
