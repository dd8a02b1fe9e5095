package com.netease.snailread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A number that rolls to a new value digit by digit, from the last digit to the first: each digit
 * that changes slides up to its new value in frameCount frames (NumberAnimator drives the frames);
 * digits that are no longer needed are removed and new leading digits are added.
 */
public class NumberView extends View {

    /** Frames of one digit's roll, 20 ms each. */
    int frameCount = 8;
    int frameIndex;
    /** Text being shown, and the one rolled towards. */
    String displayText = "";
    String targetText;
    StringBuilder textBuilder = new StringBuilder();
    /** Digit being rolled, counted from the end (1 is the last digit). */
    int digitOffset;
    int maxLength;
    /** The value the rolling digit goes to; NUL removes it. */
    final char[] nextChars = new char[1];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NumberAnimator animator = new NumberAnimator(this);

    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(51, 51, 51));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The number rolled to (or shown when nothing rolls). */
    public long getNumber() {
        String text = targetText != null ? targetText : displayText;
        try {
            return text.isEmpty() ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getText() {
        return displayText;
    }

    public boolean isRolling() {
        return targetText != null;
    }

    /** Shows the number, rolling to it from the shown one when animate is set. */
    public void showNumber(long number, boolean animate) {
        String text = String.valueOf(number);
        removeCallbacks(animator);
        if (!animate || displayText.isEmpty() || displayText.equals(text)) {
            setText(text);
            return;
        }
        targetText = text;
        textBuilder = new StringBuilder(displayText);
        maxLength = Math.max(targetText.length(), textBuilder.length());
        digitOffset = 0;
        startNextDigit();
    }

    /** Shows the text at once and ends any roll. */
    void setText(String text) {
        removeCallbacks(animator);
        boolean lengthChanged = text.length() != displayText.length();
        displayText = text;
        targetText = null;
        textBuilder = new StringBuilder(text);
        digitOffset = 0;
        frameIndex = 0;
        if (lengthChanged) {
            onTextLengthChanged();
        }
        invalidate();
    }

    /** Moves to the next digit (leftwards) that differs and starts its roll, or ends. */
    void startNextDigit() {
        while (++digitOffset <= maxLength) {
            int position = textBuilder.length() - digitOffset;
            int targetPosition = targetText.length() - digitOffset;
            char current = position >= 0 ? textBuilder.charAt(position) : '\u0000';
            char next = targetPosition >= 0 ? targetText.charAt(targetPosition) : '\u0000';
            if (current != next) {
                nextChars[0] = next;
                frameIndex = 0;
                if (position < 0) {
                    onTextLengthChanged();
                }
                post(animator);
                return;
            }
        }
        setText(targetText);
    }

    void onTextLengthChanged() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chars = Math.max(1, Math.max(displayText.length(), targetText == null ? 0 : targetText.length()));
        int width = (int) Math.ceil(paint.measureText("0") * chars) + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = displayText;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = getPaddingTop() - fm.ascent;
        float charWidth = paint.measureText("0");
        boolean rolling = targetText != null && digitOffset > 0 && digitOffset <= maxLength;
        int rollingPosition = rolling ? text.length() - digitOffset : Integer.MIN_VALUE;
        int slots = Math.max(text.length(), rollingPosition < 0 && rolling ? text.length() + 1 : 0);
        float x = getPaddingLeft() + (slots - text.length()) * charWidth;
        float progress = frameCount > 0 ? Math.min(1f, frameIndex / (float) frameCount) : 1f;
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            if (i == rollingPosition) {
                canvas.save();
                canvas.clipRect(x, getPaddingTop(), x + charWidth, getPaddingTop() + lineHeight);
                canvas.drawText(c, x, baseline - progress * lineHeight, paint);
                if (nextChars[0] != '\u0000') {
                    canvas.drawText(String.valueOf(nextChars[0]), x, baseline + (1 - progress) * lineHeight, paint);
                }
                canvas.restore();
            } else {
                canvas.drawText(c, x, baseline, paint);
            }
            x += charWidth;
        }
        if (rolling && rollingPosition < 0 && nextChars[0] != '\u0000') {
            float left = getPaddingLeft();
            canvas.drawText(String.valueOf(nextChars[0]), left, baseline + (1 - progress) * lineHeight, paint);
        }
    }
}
