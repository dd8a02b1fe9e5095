/*
 * Hooks the reader calls to draw footers and text onto a Canvas, load bitmaps by name (as they
 * are, scaled to a maximum size, or only their size), format and resolve strings, register chapter
 * listeners and handle touches.
 */
package com.netease.commonreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public interface TextRenderer {

    void drawFooter(Canvas canvas, Paint paint, float footerTop, int viewWidth, int viewHeight, float sideMargin, float bottomMargin, float indentWidth, float footerHeight, int column, String title, String progress, boolean atChapterStart);

    void setListener(String uri, ChapterCallback listener);

    Bitmap getBitmap(String name);

    String format(String format, Object... args);

    Bitmap getScaledBitmap(String name, float maxWidth, float maxHeight);

    boolean isInitialized();

    String resolve(String uri, Object... params);

    void drawText(Canvas canvas, int width, int height, String text, int chapterCode);

    boolean onTouch(MotionEvent event, String text, int textLength);

    public float[] getBitmapSize(String name);
}
