package com.netease.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The large picture of the image preview pager: a UrlImageView that loads the picture at screen
 * width.
 */
public class PreviewImageView extends UrlImageView {

    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
