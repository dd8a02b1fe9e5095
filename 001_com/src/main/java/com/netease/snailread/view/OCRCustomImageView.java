package com.netease.snailread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photographed page of the text recognition screen: shown whole, with the view as tall as
 * the picture needs at its width, so the screen can map the recognised lines onto it.
 */
public class OCRCustomImageView extends ImageView {

    public OCRCustomImageView(Context context) {
        this(context, null);
    }

    public OCRCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
