package com.netease.snailread.guide;

import android.content.Context;

/** A guide tip at a point of the screen, the text beside a GuideTargetView. */
public class GuideTipView extends TextBoxGuide {
    public GuideTipView(Context context) {
        super(context);
    }

    /** Same rule as TextBoxGuide.setAnchor: position 1 puts the tip above (x, y). */
    public void setPosition(int x, int y, int position) {
        setAnchor(x, y, position);
    }
}
