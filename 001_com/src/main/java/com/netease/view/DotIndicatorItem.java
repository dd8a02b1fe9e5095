/*
 * Image view that can draw a number over its image, used as a dot in an indicator. setNum stores a
 * zero-based index and onDraw paints index + 1 in black, sized to fit the measured width, on top
 * of the normal image.
 */
package com.netease.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DotIndicatorItem extends ImageView {
    private TextPaint textPaint;
    /**
     * -1 means no number is drawn.
     */
    private int num = -1;

    public DotIndicatorItem(Context context) {
        super(context);
        initPaint();
    }

    public DotIndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DotIndicatorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The number is painted after super.onDraw so it appears over the image.
        if (-1 != num) {
            int imageWidth = getMeasuredWidth();
            int imageHeight = getMeasuredHeight();

            // The stored index is zero-based, so num 4 shows "5".
            String text = String.valueOf(num + 1);
            // The text size shrinks with the digit count. For example, width 20 with "5" gives size
            // 17 and x = (20 - 8) / 2 = 6.
            int textSize = (imageWidth - 3) / text.length();
            int x = (imageWidth - textSize * text.length() / 2) / 2;
            // Baseline. For height 20 and text size 17 it is 18.
            int y = (imageHeight + textSize) / 2;
            textPaint.setTextSize(textSize);
            canvas.drawText(String.valueOf(num + 1), x, y, textPaint);
        }

    }

    /**
     * Only stores the value; the number appears on the next draw.
     */
    public void setNum(int num) {
        this.num = num;
    }
}
