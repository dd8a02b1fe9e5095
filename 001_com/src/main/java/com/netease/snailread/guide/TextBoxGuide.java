package com.netease.snailread.guide;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A box of guide text placed at an anchor point: with position 1 the box sits above the point,
 * otherwise below it, centred on the point's x. The arrow side (0 top, 1 right, 2 left, 3 bottom)
 * is drawn as a thicker edge on that side.
 */
public class TextBoxGuide extends TextView {
    private boolean arrowShown;
    private int arrowSide;
    private int anchorX;
    private int anchorY;
    private int anchorPosition;

    public TextBoxGuide(Context context) {
        super(context);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFF59D);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
    }

    public void setArrow(boolean shown, int side) {
        arrowShown = shown;
        arrowSide = side;
        int edge = shown ? getPaddingLeft() : 0;
        setPadding(getPaddingLeft(), getPaddingLeft() + (shown && side == 0 ? edge / 2 : 0),
                getPaddingRight(), getPaddingLeft() + (shown && side == 3 ? edge / 2 : 0));
    }

    public void setAnchor(int x, int y, int position) {
        anchorX = x;
        anchorY = y;
        anchorPosition = position;
        requestLayout();
    }

    public void setText(String text) {
        super.setText(text);
    }

    /** Moves the measured box to its anchor. */
    void placeAtAnchor() {
        setX(Math.max(0, anchorX - getWidth() / 2));
        setY(anchorPosition == 1 ? anchorY - getHeight() : anchorY);
    }
}
