/*
 * ImageSpan that centres its bitmap vertically on the text line. getSize reports font metrics that
 * make the line as tall as the drawable, centred on it. draw translates the canvas so the image
 * sits in the middle of the line box. An optional offset and scale shift that position, except on
 * the last line of the linked TextView on Lollipop and later.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.lang.ref.SoftReference;

public class VerticalCenterImageSpan extends ImageSpan {

    /**
     * In pixels, subtracted from the line height in draw.
     */
    private float verticalOffset = 0;
    /**
     * Divides the adjusted line height in draw. It must not be 0.
     */
    private float scale = 1.0f;
    /**
     * Soft reference, so the span does not keep the TextView alive. Without a TextView, offset and
     * scale always apply.
     */
    private SoftReference<TextView> textViewRef;

    // Construct an ImageSpan with the specified Bitmap
    public VerticalCenterImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    /**
     *
     * @param offset > 0 moves the image up
     */
    public void setVerticalOffset(float offset){
        verticalOffset = offset;
    }

    public void setScale(float value){
        scale = value;
    }

    public void setTextView(TextView tv){
        if(null != tv){
            textViewRef = new SoftReference<>(tv);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Returns the drawable's right bound as the span width, so the drawable must have bounds
        // set.
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // For a 40px drawable and a 20px font: top = 20 - 5 = 15 and bottom = 25, giving
            // ascent -25 and descent 15. The line then spans exactly the drawable height. Integer
            // division truncates odd sizes.
            int top = drHeight/2 - fontHeight/4;
            int bottom = drHeight/2 + fontHeight/4;

            fm.ascent = -bottom;
            fm.descent = top;

            fm.top = -bottom;
            fm.bottom = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();


        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Below Lollipop this is always false, so offset and scale always apply there.
        boolean onLastLine = isLollipop && isOnLastLine(top);

        // Example with top 0, bottom 60, offset 10, scale 1 and drawable bottom 40: (60 - 10) / 1
        // - 40 = 10, halved to 5, so the image is drawn 5px below the line top. On the last line
        // the offset and scale are ignored: (60 - 40) / 2 = 10.
        int transY = (int)((bottom - top - (onLastLine ? 0 : verticalOffset))/(onLastLine ? 1.0f : scale)) - drawable.getBounds().bottom;
        float transX = x;
        transY /= 2;
        transY += top;
        // The canvas is saved before and restored after, so this translation does not leak to
        // later drawing.
        canvas.translate(transX, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns false when there is no TextView, it has been collected, or it has no layout yet. A
     * single-line layout always counts as the last line.
     */
    private boolean isOnLastLine(int top) {
        if(null != textViewRef){
            final TextView tv = textViewRef.get();
            if(null != tv){
                Layout layout = tv.getLayout();
                if(null != layout){
                    int lines = layout.getLineCount();
                    if(lines == 1){
                        return true;
                    }else{
                        // Maps the span's top pixel to a line index and compares it with the last
                        // index, lines - 1.
                        int line = layout.getLineForVertical(top);
                        return (line == lines - 1);
                    }
                }
            }
        }

        return false;
    }

}
