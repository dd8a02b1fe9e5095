package com.netease.snailread.view.richeditor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * A card in the rich editor standing for one placeholder character (a note, a book): a rounded
 * box of the editor's width holding a few lines of text.
 */
public abstract class CardSpan extends ReplacementSpan {

    static final int BACKGROUND_COLOR = 0xFFF5F2EB;
    static final int TEXT_COLOR = 0xFF444444;
    static final int MAX_LINES = 4;

    protected final int editorWidth;
    protected final float density;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;

    protected CardSpan(android.content.Context context, int editorWidth) {
        this.editorWidth = Math.max(1, editorWidth);
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(14 * density);
        boxPaint.setColor(BACKGROUND_COLOR);
    }

    /** The text the card shows. */
    protected abstract CharSequence getCardText();

    private int padding() {
        return (int) (12 * density);
    }

    private StaticLayout layout() {
        if (layout == null) {
            CharSequence text = getCardText();
            int width = Math.max(1, editorWidth - 2 * padding());
            layout = new StaticLayout(text == null ? "" : text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }
        return layout;
    }

    /** Height of the card in px. */
    public int getCardHeight() {
        StaticLayout l = layout();
        int lines = Math.min(MAX_LINES, Math.max(1, l.getLineCount()));
        return l.getLineTop(lines) + 2 * padding();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = -getCardHeight();
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return editorWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int height = getCardHeight();
        RectF box = new RectF(x, y - height, x + editorWidth, y);
        canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint);
        StaticLayout l = layout();
        int lines = Math.min(MAX_LINES, Math.max(1, l.getLineCount()));
        canvas.save();
        canvas.translate(x + padding(), y - height + padding());
        canvas.clipRect(0, 0, l.getWidth(), l.getLineTop(lines));
        l.draw(canvas);
        canvas.restore();
    }
}
