package com.google.zxing.client.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the scanner's viewfinder of zxing's Android capture screen (not served by any
 * registry): a dimmed frame with a centre square, the scan line picture and two tips.
 */
public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap lineBitmap;
    private String scanTip = "";
    private String centerTip = "";

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineBitmap(Bitmap bitmap) {
        lineBitmap = bitmap;
        invalidate();
    }

    public void setScanTip(int resId) {
        scanTip = getResources().getString(resId);
        invalidate();
    }

    public void setCenterTip(int resId) {
        centerTip = getResources().getString(resId);
        invalidate();
    }

    public String getScanTip() {
        return scanTip;
    }

    /** The centre square the code has to be in. */
    public Rect getFrame() {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        if (lineBitmap != null) {
            canvas.drawBitmap(lineBitmap, null, new Rect(frame.left, frame.top, frame.right, frame.top + lineBitmap.getHeight()), paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(scanTip, getWidth() / 2f, frame.bottom + paint.getTextSize() * 2, paint);
        canvas.drawText(centerTip, getWidth() / 2f, frame.centerY(), paint);
    }
}
