package com.netease.snailread.view.span;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.snailread.view.richeditor.ImageSpan2;

/**
 * A picture in the book-list recommendation editor: a local picture (path) or a saved one
 * (address, width and height).
 */
public class EditImageSpan extends ImageSpan2 {

    public interface EditImageSpanListener extends OnImageClickListener {
    }

    public EditImageSpan(Context context, Bitmap bitmap, String imagePath, int editorWidth, boolean uploaded) {
        super(context, bitmap, imagePath, editorWidth, uploaded);
    }

    public EditImageSpan(Context context, String url, int width, int size, int editorWidth, EditImageSpanListener listener) {
        super(context, url, width, size, editorWidth, listener);
    }

    public String getPath() {
        return getLocalPath();
    }

    public int getWidth() {
        return getImageWidth();
    }

    /** The picture's height. */
    public int getSize() {
        return getImageHeight();
    }
}
