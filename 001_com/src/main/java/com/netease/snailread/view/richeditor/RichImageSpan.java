package com.netease.snailread.view.richeditor;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The picture of the answer editor; the same picture span as ImageSpan2.
 */
public class RichImageSpan extends ImageSpan2 {

    public RichImageSpan(Context context, Bitmap bitmap, String localPath, int editorWidth, boolean uploaded) {
        super(context, bitmap, localPath, editorWidth, uploaded);
    }

    public RichImageSpan(Context context, String url, int imageWidth, int imageHeight, int editorWidth, OnImageClickListener listener) {
        super(context, url, imageWidth, imageHeight, editorWidth, listener);
    }
}
