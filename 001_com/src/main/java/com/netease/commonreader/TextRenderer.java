package com.netease.commonreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Rendering contract used by the reader pages. setListener pairs a uri with a ChapterCallback,
 * whose callbacks also carry a uri.
 */
public interface TextRenderer {

    void drawFooter(Canvas canvas, Paint font, float x, int padding, int color, float drawX, float drawY, float showPending, float lineHeight, int flag, String text, String highlightTop, boolean selected);

    void setListener(String uri, ChapterCallback listener);

    Bitmap getBitmap(String name);

    String format(String format, Object... args);

    Bitmap renderText(String text, float x, float y);

    boolean isInitialized();

    String resolve(String uri, Object... params);

    void drawText(Canvas canvas, int width, int height, String text, int chapterCode);

    boolean onTouch(MotionEvent event, String text, int textLength);

    public float[] measureText(String uri);
}
