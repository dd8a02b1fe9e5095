/*
 * Contract for a page drawing component: hit tests on rectangles and points, start, stop and timer
 * ticks, selection drawing with scroll offset, corner radius and alpha, and setting the bitmap,
 * text and cursor it draws, with reset, invalidate and release.
 */
package com.netease.commonreader;

import android.graphics.Bitmap;

public interface PageRenderer {

    boolean intersects(float left, float top, float right, float bottom, boolean selected);

    boolean isInside(float x, float y);

    void start();

    void stop();

    void drawSelection(float left, float top, float right, float bottom, float scrollOffset, float cornerRadius, int alpha);

    void setEnabled(boolean visible);

    boolean isReady();

    void reset();

    void invalidate();

    void release();

    void setBitmap(Bitmap bitmap);

    void onTimer(long now, int scrollOffset, int eventType);

    void setText(String text);

    void setCursor(float startX, float endX, int pending);

    int getRegion(float x, float y, float rotation, float scrollOffset);

}
