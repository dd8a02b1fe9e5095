/*
 * Base class for renderers that measure and draw a quote share card onto a Canvas, supplying
 * colors, text sizes, padding and the shared drawing steps. bind stores the card and width and
 * asks the subclass's measureHeight for the height that getHeight returns. computeContentHeight
 * adds up the heights of the five laid-out text pages, which a subclass must set before calling
 * it, plus padding, labels and footer. Most draw methods take a y and return the y below what they
 * drew, so callers chain them from top to bottom. They all share the mutable textPaint and set its
 * size and color before each use.
 */
package com.netease.snailread.book.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.R;
import com.netease.snailread.book.endpage.EndPageDrawer;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.QuoteShareCard;
import com.netease.snailread.view.AutoWrapLayout;

public abstract class BaseBookRenderer implements BookRenderer {

    /**
     * The card being rendered; set by bind and read by the measure and draw steps.
     */
    protected QuoteShareCard bookInfo;
    protected int viewWidth;

    /**
     * Laid-out text for each section; these must be non-null before computeContentHeight or
     * drawNoteLines runs.
     */
    protected TextPage titleLine;
    protected TextPage authorLine;
    protected TextPage subtitleLine;
    protected TextPage dateLine;
    protected TextPage summaryLine;
    /**
     * Created by measureLabels and drawn by drawLabels, so the labels must be measured before they
     * are drawn.
     */
    protected AutoWrapLayout labelsLayout;

    /**
     * Shared by the draw and measure methods; each one sets size and color before drawing.
     */
    protected Paint textPaint = new Paint();

    protected float titleLineSpacing = 1.0f;
    protected float authorLineSpacing = 1.0f;
    protected float subtitleLineSpacing = 1.3f;
    protected float dateLineSpacing = 1.5f;
    protected float summaryLineSpacing = 1.0f;

    protected Context context;
    protected int contentHeight;

    public BaseBookRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void bind(QuoteShareCard bookInfo, int viewWidth) {
        this.bookInfo = bookInfo;
        this.viewWidth = viewWidth;
        contentHeight = measureHeight(viewWidth, bookInfo);
    }

    @Override
    public int getHeight() {
        return contentHeight;
    }

    /**
     * The line height of each section is font bottom minus top, times that section's spacing; the
     * title counts at most 2 lines and the author 1. The result is at least viewWidth, so a short
     * card is square: 900 px of content on a card 1080 px wide gives 1080.
     */
    protected int computeContentHeight() {

        Rect rect = getPadding();

        int titleLine = this.titleLine.getSegmentCount();
        int authorLine = this.authorLine.getSegmentCount();
        int subtitleLine = this.subtitleLine.getSegmentCount();
        int dateLine = this.dateLine.getSegmentCount();
        int summaryLine = this.summaryLine.getSegmentCount();

        Paint paint = new Paint();
        Paint.FontMetrics metrics;

        float height = getTopSpacing();

        if (titleLine > 0) {
            paint.setTextSize(getTitleTextSize());
            metrics = paint.getFontMetrics();

            int count = titleLine > 2 ? 2 : titleLine;
            height += (metrics.bottom - metrics.top) * count * titleLineSpacing;
        }

        if (authorLine > 0) {
            paint.setTextSize(getAuthorTextSize());
            metrics = paint.getFontMetrics();

            int count = authorLine > 1 ? 1 : authorLine;
            height += (metrics.bottom - metrics.top) * count * authorLineSpacing;
        }

        if (subtitleLine > 0) {
            paint.setTextSize(getSubtitleTextSize());
            metrics = paint.getFontMetrics();

            height += (metrics.bottom - metrics.top) * subtitleLine * subtitleLineSpacing;
        }

        if (dateLine > 0) {
            paint.setTextSize(getSummaryTextSize());
            metrics = paint.getFontMetrics();

            height += (metrics.bottom - metrics.top) * dateLine * dateLineSpacing;
        }

        if (bookInfo != null && bookInfo.isShareEnabled() && summaryLine > 0) {
            paint.setTextSize(getDateTextSize());
            metrics = paint.getFontMetrics();

            height += (metrics.bottom - metrics.top) * summaryLine * summaryLineSpacing;
        }

        height += rect.top + rect.bottom;

        // This call also inflates and fills labelsLayout as a side effect, which drawLabels relies
        // on.
        height += measureLabels();

        height += measureFooterHeight();

        return (int) (height < viewWidth ? viewWidth : height);
    }

    public int getTitleColor() {
        return Color.argb(255, 0x9d, 0x8b, 0x6f);
    }

    public int getAccentColor() { return Color.argb(255, 0x9d, 0x8b, 0x6f); }

    public int getDividerColor() { return Color.argb(255, 0xcc, 0xbe, 0xa3); }

    public int getBackgroundColor() {
        return Color.argb(255, 0xdd, 0xcf, 0xb2);
    }

    public int getTextColor() {
        return Color.argb(255, 0x54, 0x54, 0x54);
    }

    @Override
    public void drawBackground(Canvas canvas) {
    }

    /**
     * 30dp at left, right and bottom, and none at the top.
     */
    @Override
    public Rect getPadding() {
        int paddingLeftRight = dpToPx(30);
        int paddingBottom = dpToPx(30);
        int paddingTop = 0;
        return new Rect(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
    }

    public int getTitleTextSize() {
        return spToPx(24);
    }

    public int getAuthorTextSize() { return spToPx(12); }

    public int getSubtitleTextSize() {
        return spToPx(14);
    }

    public int getSummaryTextSize() {
        return spToPx(17);
    }

    public int getDateTextSize() {
        return spToPx(13);
    }

    protected int dpToPx(float dp) {
        return BookUtils.dpToPx(context, dp);
    }

    protected int spToPx(float sp) {
        return BookUtils.spToPx(context, sp);
    }

    protected Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * The bitmap is decoded on each call, scaled into rect and recycled right after drawing; a
     * failed decode draws nothing.
     */
    protected void drawBitmapRes(Canvas canvas, int resId, RectF rect) {
        Bitmap bmp = loadBitmap(resId);
        if (bmp != null) {
            canvas.drawBitmap(bmp, null, rect, new Paint());
            bmp.recycle();
        }
    }

    protected int getColorRes(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * Draws the summary text only when sharing is enabled and there are lines; otherwise returns
     * originY unchanged. Text starts 50dp below originY, and the return value is the bottom of the
     * last line.
     */
    protected float drawNoteLines(Canvas canvas, float originX, float originY) {

        float y = originY;
        if (bookInfo != null && bookInfo.isShareEnabled()) {
            Rect rect = getPadding();
            int dpToPx50 = dpToPx(50);
            int noteLine = summaryLine.getSegmentCount();
            int textSize = getDateTextSize();
            int textColors = getTextColor();
            if (noteLine > 0) {
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColors);

                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                float lineHeight = metrics.bottom - metrics.top;
                y += dpToPx50;
                for (int i = 0; i < noteLine; i++) {

                    if (i == 0) {
                        // metrics.top is negative, so subtracting it moves from the top of the
                        // first line down to its baseline; later lines step by line height times
                        // spacing.
                        y -= metrics.top;
                    } else {
                        y += lineHeight * summaryLineSpacing;
                    }
                    TextLine line = summaryLine.getSegment(i);
                    float x = rect.left;
                    x += line.marginLeft;
                    // endIndex is inclusive, hence the plus one.
                    for (int j=0; j < line.endIndex - line.startIndex + 1; ++j)
                    {
                        TextElement elem = summaryLine.getElement(line.startIndex + j);
                        if (elem.isTextType() && elem.width != 0.0f)
                        {
                            canvas.drawText(String.valueOf(elem.character), x, y, textPaint);
                            // Elements are drawn one character at a time, advancing by the width
                            // plus the element's baseline value, which acts as extra spacing here.
                            x += elem.width;
                            x += elem.baseline;
                            // A hyphen follows an element marked wrapAfter.
                            if (elem.wrapAfter)
                                canvas.drawText("-", x, y, textPaint);
                        }
                        else if (elem.hasSupplementaryCodePoint())
                        {
                            // Supplementary code points go through drawTextAt; adding the negative
                            // ascent turns the baseline y into the top y that drawTextAt expects.
                            int dx = drawTextAt(canvas, elem.codePoint, x, y + metrics.ascent);
                            x += dx;
                            x += elem.baseline;
                        }
                    }
                }
                y += metrics.bottom;
            }

        }

        return y;
    }

    /**
     * Draws the labels 25dp below originY, indented by the left padding, at the size found in
     * measureLabels; returns originY when there are no labels.
     */
    @Override
    public float drawLabels(Canvas canvas, float originX, float originY) {
        if (labelsLayout != null && bookInfo.hasQuotes()) {
            float y = originY + dpToPx(25);
            float x = originX + getPadding().left;
            int measuredWidth = labelsLayout.getMeasuredWidth();
            int measuredHeight = labelsLayout.getMeasuredHeight();
            // The inflated layout is never attached to a window, so it is laid out here by hand
            // before drawing.
            labelsLayout.layout(0, 0, measuredWidth, measuredHeight);
            canvas.save();
            canvas.translate(x, y);
            labelsLayout.draw(canvas);
            canvas.restore();
            return y + measuredHeight;
        }
        return originY;
    }

    /**
     * Rebuilds labelsLayout from scratch on every call, adding one view for each non-empty quote;
     * returns 0 and leaves the layout empty when the card has no quotes.
     */
    protected float measureLabels() {
        float height = 0;

        labelsLayout = (AutoWrapLayout) LayoutInflater.from(context).inflate(R.layout.template_labels_layout, null);
        if (bookInfo.hasQuotes()) {
            for (String label : bookInfo.getQuotes()) {
                if (!TextUtils.isEmpty(label)) {
                    View child = createLabelView(label);
                    labelsLayout.addView(child);
                }
            }
            Rect rect = getPadding();
            // The inner width is passed as a raw int and the height as 0; neither carries
            // MeasureSpec mode bits, so both act as UNSPECIFIED specs.
            labelsLayout.measure(viewWidth - rect.left - rect.right, 0);
            height = labelsLayout.getMeasuredHeight();
        }

        return height;
    }

    protected View createLabelView(String label) {
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int paddingLeftRight = BookUtils.dpToPx(context, 5);
        int paddingTopBottom = BookUtils.dpToPx(context, 2);
        textView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        return textView;
    }

    /**
     * Footer space is counted only when the card's header is hidden: 117dp + 90dp + 3dp, plus the
     * line heights of 18sp and 13sp text.
     */
    protected float measureFooterHeight() {
        float height = 0;
        if (bookInfo.isHeaderHidden()) {
            int lineSpacingAndLineHeight = dpToPx(40 + 77);
            int qrCodeScanLength = dpToPx(90);
            int lineSpacingAndTeacherName = dpToPx(3);
            height += lineSpacingAndLineHeight;
            height += qrCodeScanLength;
            height += lineSpacingAndTeacherName;

            int[] lineHeight = {18, 13};
            for (int i = 0; i < lineHeight.length; i++) {
                textPaint.setTextSize(spToPx(lineHeight[i]));
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                height += fontMetrics.bottom - fontMetrics.top;
            }
        }

        return height;
    }

    /**
     * Draws from top to bottom: a 20dp by 2.5dp bar centered 40dp below originY, the hint string
     * at 18sp, the slogan at 13sp, and then, when the card has one, a 90dp QR code bitmap on a
     * white square. Returns the y below the last item.
     */
    @Override
    public float drawFooter(Canvas canvas, float originX, float originY) {
        getPadding();
        int dpToPx40 = dpToPx(40);
        float y = originY + dpToPx40;
        int mLineColor = Color.argb(255, 0xc2, 0xb2, 0x82);
        textPaint.setColor(mLineColor);
        int lineSpacingAndLineWidth = dpToPx(20);
        int lineSpacingAndLineHeight = dpToPx(2.5f);
        int left = (viewWidth - lineSpacingAndLineWidth) / 2;
        canvas.drawRect(left, y, lineSpacingAndLineWidth + left, y + lineSpacingAndLineHeight, textPaint);

        y += lineSpacingAndLineHeight;

        int lineSpacingAndTeacherSize = spToPx(18);
        int lineSpacingAndTeacherColor = Color.argb(255, 0x54, 0x54, 0x54);
        int lineSpacingAndTeacherWidth = viewWidth;
        TextPage lineSpacingAndTeacher = EndPageDrawer.layoutText(context.getString(R.string.activity_share_template_qrcode_hint), lineSpacingAndTeacherSize, lineSpacingAndTeacherWidth, 0.0f, 1);
        if (lineSpacingAndTeacher.getSegmentCount() > 0) {
            int dpToPx20 = dpToPx(20);
            y += dpToPx20;
            textPaint.setTextSize(lineSpacingAndTeacherSize);
            textPaint.setColor(lineSpacingAndTeacherColor);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Only the first laid-out line of the hint is drawn.
            for (int i = 0;i < 1; ++i) {
                // The layout width equals viewWidth, so x starts at 0 and the horizontal position
                // comes from the line's marginLeft.
                float x = (viewWidth - lineSpacingAndTeacherWidth) / 2;
                y -= metrics.top;
                TextLine textLine = lineSpacingAndTeacher.getSegment(i);
                x += textLine.marginLeft;
                for (int j = 0; j < textLine.endIndex - textLine.startIndex + 1; ++j) {
                    TextElement elem = lineSpacingAndTeacher.getElement(textLine.startIndex + j);
                    if (elem.isTextType() && elem.width != 0.0f) {
                        canvas.drawText(String.valueOf(elem.character), x, y, textPaint);
                        x += elem.width;
                        x += elem.baseline;
                    }
                }
            }

            y += metrics.bottom;
        }
        //绘制二维码上面的文字说明
        int lineWidth = spToPx(13);
        int lineCount = Color.argb(255, 0xb3, 0xb3, 0xb3);
        int textWidth = viewWidth;
        TextPage textPage = EndPageDrawer.layoutText(context.getString(R.string.activity_share_template_slogan), lineWidth, textWidth, 0.0f, 1);
        if (textPage.getSegmentCount() > 0) {
            int dpToPx10 = dpToPx(10);
            y += dpToPx10;
            textPaint.setTextSize(lineWidth);
            textPaint.setColor(lineCount);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // As with the hint, only the first line of the slogan is drawn, and its position comes
            // from marginLeft.
            for (int i = 0;i < 1; ++i) {
                float x = (viewWidth - textWidth) / 2;
                y -= metrics.top;
                TextLine textLine = textPage.getSegment(i);
                x += textLine.marginLeft;
                for (int j = 0; j < textLine.endIndex - textLine.startIndex + 1; ++j) {
                    TextElement elem = textPage.getElement(textLine.startIndex + j);
                    if (elem.isTextType() && elem.width != 0.0f) {
                        canvas.drawText(String.valueOf(elem.character), x, y, textPaint);
                        x += elem.width;
                        x += elem.baseline;
                    }
                }
            }
            y += metrics.bottom;
        }

        if (bookInfo != null && bookInfo.getQrCode() != null) {

            int spToPx13 = dpToPx(17);
            y += spToPx13;

            int twoDimensionSize = dpToPx(90);
            int twoDimensionHeight = dpToPx(90);
            int twoDimensionLeft = (viewWidth - twoDimensionSize) / 2;
            RectF imgRect = new RectF(twoDimensionLeft, y, twoDimensionSize + twoDimensionLeft, y + twoDimensionHeight);

            // A white square is drawn under the bitmap so that any transparent parts of the code
            // show white.
            textPaint.setColor(Color.WHITE);
            canvas.drawRect(imgRect, textPaint);

            canvas.drawBitmap(bookInfo.getQrCode(), null, imgRect, new Paint());
            y += twoDimensionHeight;
        }

        return y;
    }

    /**
     * Draws one code point by laying out a throwaway TextView with its default text size and
     * color, with its top-left corner at x, y; returns the measured width so the caller can
     * advance x.
     */
    protected int drawTextAt(Canvas canvas, int codePoint, float x, float y)
    {
        TextView text = new TextView(context);
        text.setText(codePointToString(codePoint));
        text.measure(0, 0);
        int width = text.getMeasuredWidth();
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        canvas.save();
        canvas.translate(x, y);
        text.draw(canvas);
        canvas.restore();
        return width;
    }

    protected String codePointToString(int codePoint)
    {
        // Character.toChars gives a surrogate pair for a supplementary code point and a single
        // char otherwise.
        char[] chars = Character.toChars(codePoint);
        return new String(chars);
    }

}
