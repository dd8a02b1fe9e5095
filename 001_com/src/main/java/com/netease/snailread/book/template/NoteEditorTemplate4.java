/*
 * Renders a share card as a dark card with a background image, a title and author block, and a
 * quote image at the right edge with the subtitle in the right two thirds. A date block followed
 * by note lines comes last. measureHeight fills the inherited layout fields that the draw methods
 * read later, so it must run first. Each draw method takes the current top and returns the y below
 * what it drew, which the caller passes into the next section.
 */
package com.netease.snailread.book.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.snailread.R;
import com.netease.snailread.book.endpage.EndPageDrawer;
import com.netease.snailread.book.model.QuoteShareCard;
import com.netease.snailread.book.cache2.BookUtils;

public class NoteEditorTemplate4 extends BaseBookRenderer {

    public NoteEditorTemplate4(Context context) {
        super(context);
    }

    /**
     * Lays out the same five blocks from the same card getters as
     * NoteEditorTemplate3.measureHeight, except that the subtitle wraps at two thirds of the
     * content width. The width argument is unused, so viewWidth must already hold the target
     * width.
     */
    @Override
    public int measureHeight(int width, QuoteShareCard bookInfo) {
        String bookName = bookInfo.getBookId();
        String author = bookInfo.getBookName();
        String chapter = bookInfo.getAuthor();
        String quoteText = bookInfo.getChapterTitle();
        String noteText = bookInfo.buildShareText();

        int textHeight;

        Rect rect = getPadding();
        int contentWidth = viewWidth - rect.left - rect.right;
        titleLine = EndPageDrawer.layoutText(bookName, getTitleTextSize(), contentWidth, 0, 2);
        authorLine = EndPageDrawer.layoutText(author, getAuthorTextSize(), contentWidth, 0, 2);
        // With a 900 px content width the subtitle wraps at 600 px. This matches the one-third
        // indent in drawSubtitle, so the text ends at the right padding.
        subtitleLine = EndPageDrawer.layoutText(chapter, getSubtitleTextSize(), (viewWidth - rect.left - rect.right) * 2 / 3, 0, 8);
        dateLine = EndPageDrawer.layoutText(quoteText, getSummaryTextSize(), contentWidth, 0, 8);
        summaryLine = EndPageDrawer.layoutText(noteText, getDateTextSize(), contentWidth, 0, 1);

        textHeight = computeContentHeight();
        return textHeight;
    }

    /**
     * A fixed 64 + 15 + 43 + 30 = 152 dp, plus 50 dp with sharing enabled and 25 dp with quotes,
     * so up to 227 dp.
     */
    @Override
    public int getTopSpacing() {
        int topSpacing = dpToPx(64) + dpToPx(15) + dpToPx(43) + dpToPx(30);

        if (bookInfo != null) {
            if (bookInfo.isShareEnabled()) {
                topSpacing += dpToPx(50);
            }
            if (bookInfo.hasQuotes()) {
                topSpacing += dpToPx(25);
            }
        }

        return topSpacing;
    }

    @Override
    public int getAccentColor() {
        return Color.argb(255, 0xB3, 0xB3, 0xB3);
    }

    @Override
    public int getDividerColor() {
        return Color.argb(255, 0xB3, 0xB3, 0xB3);
    }

    @Override
    public int getBackgroundColor() {
        return Color.argb(255, 0x80, 0x80, 0x80);
    }

    @Override
    public int getTitleColor() {
        return Color.argb(255, 0xB3, 0xB3, 0xB3);
    }

    @Override
    public int getTextColor() {
        return getColorRes(R.color.note_editor_maker_text_color_4);
    }

    /**
     * Fills the canvas with an opaque dark colour before the background image and the text are
     * drawn.
     */
    @Override
    public void drawBackground(Canvas canvas) {
        canvas.drawColor(Color.argb(255, 0x15, 0x15, 0x15));
    }

    @Override
    public Rect getPadding() {
        return new Rect(dpToPx(30), 0, dpToPx(30), dpToPx(30));
    }

    @Override
    public int getTitleTextSize() {
        return spToPx(22);
    }

    @Override
    public int getAuthorTextSize() {
        return spToPx(12);
    }

    @Override
    public int getSubtitleTextSize() {
        return spToPx(14);
    }

    @Override
    public int getSummaryTextSize() {
        return spToPx(17);
    }

    /**
     * Draws the template background image at the top of the canvas, ignoring left and top. Nothing
     * is drawn when loadBitmap returns null.
     */
    @Override
    public void drawDivider(Canvas canvas, float left, float top) {
        Bitmap bitmap = loadBitmap(R.drawable.template_note_bg_4);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Centre the image horizontally, or scale it down to the view width.
            RectF rectF;
            // An image no wider than the view keeps its size and is centred: an 800 px image in a
            // 1080 px view starts at x = 140.
            if (width <= viewWidth) {
                int offsetLeft = (viewWidth - width) / 2;
                rectF = new RectF(offsetLeft, 0,
                        offsetLeft + width, height);
            } else {
                // A wider image is scaled to the view width, keeping its aspect ratio: 1200 by 600
                // px in a 1080 px view becomes 1080 by 540 px. The multiplication comes before the
                // integer division, so precision is kept.
                rectF = new RectF(0, 0, viewWidth, viewWidth * height / width);
            }

            canvas.drawBitmap(bitmap, null, rectF,
                    new Paint());

            // The bitmap is recycled right after drawing, so it must not be drawn again
            // afterwards.
            bitmap.recycle();
        }
    }

    /**
     * Draws the title, at most two lines, 64 dp below top, then the author, at most one line, 15
     * dp below the title. It returns the y under the author's descent. The first baseline sits at
     * top minus metrics.top, and later ones are one font box height apart.
     */
    @Override
    public float drawSummary(Canvas canvas, float left, float top) {
        TextElement element;
        TextLine line;

        float bottom = 0.0f;

        int lineCount;
        int fontSize;
        int fontColor;

        Rect rect = getPadding();

        top += dpToPx(64);

        lineCount = titleLine.getSegmentCount();
        fontSize = getTitleTextSize();
        fontColor = getAccentColor();

        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            for (int i = 0; i < lineCount && i < 2; i++) {
                if (i == 0) {
                    top -= metrics.top;
                } else {
                    top += textHeight;
                }

                line = titleLine.getSegment(i);
                left = rect.left + line.marginLeft;
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    // Truncated title: the last glyph of the last shown line becomes an ellipsis.
                    if (lineCount > 2 && i == 1 && j == line.endIndex - line.startIndex) {
                        // The ellipsis is drawn in place of that last element, which is neither
                        // drawn nor advanced past.
                        canvas.drawText("...", left, top, textPaint);
                    } else {
                        element = titleLine.getElement(line.startIndex + j);
                        if (element.isTextType() && element.width != 0) {
                            canvas.drawText(String.valueOf(element.character), left, top, textPaint);
                            left += element.width;
                            left += element.baseline;
                            if (element.wrapAfter) {
                                canvas.drawText("-", left, top, textPaint);
                            }
                        }
                    }

                }
            }

            top += metrics.bottom;
        }

        lineCount = authorLine.getSegmentCount();
        fontSize = getAuthorTextSize();
        fontColor = getDividerColor();

        top += dpToPx(15);
        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            // The author is limited to one line; when the layout holds more, that line ends with
            // an ellipsis, as the title does.
            for (int i = 0; i < lineCount && i < 1; i++) {
                if (i == 0) {
                    top -= metrics.top;
                } else {
                    top += textHeight;
                }

                line = authorLine.getSegment(i);
                left = rect.left + line.marginLeft;
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    if (lineCount > 1 && i == 0 && j == line.endIndex - line.startIndex) {
                        canvas.drawText("...", left, top, textPaint);
                    } else {
                        element = authorLine.getElement(line.startIndex + j);
                        if (element.isTextType() && element.width != 0) {
                            canvas.drawText(String.valueOf(element.character), left, top, textPaint);
                            left += element.width;
                            left += element.baseline;
                            if (element.wrapAfter) {
                                canvas.drawText("-", left, top, textPaint);
                            }
                        }
                    }

                }
            }

            top += metrics.bottom;
        }

        bottom = top;

        return bottom;
    }

    /**
     * Draws the quote image against the view's right edge and the subtitle from one third of the
     * content width. It returns the lower of the image bottom and the text bottom, so the next
     * section clears both.
     */
    @Override
    public float drawSubtitle(Canvas canvas, float left, float top) {
        TextElement element;
        TextLine line;

        float bottom = 0.0f;

        int lineCount;
        int fontSize;
        int fontColor;

        Rect rect = getPadding();

        top += dpToPx(40);

        int startQuotWidth = dpToPx(77);
        int startQuotHeight = dpToPx(59);
        // The 77 by 59 dp image starts 16 dp above the text top, so it overlaps the first line.
        int startQuotTop = (int) (top - dpToPx(16));

        // Flush with the right edge of the view itself, not with the right padding.
        left = viewWidth - startQuotWidth;

        RectF bitmapRect = new RectF(left, startQuotTop,
                left + startQuotWidth, startQuotTop + startQuotHeight);
        drawBitmapRes(canvas, R.drawable.template_ic_selection_quote_start_4, bitmapRect);

        lineCount = subtitleLine.getSegmentCount();
        fontSize = getSubtitleTextSize();
        fontColor = getBackgroundColor();

        // The quote is indented by a third of the content width.
        int quoteLeft = rect.left + (viewWidth - rect.left - rect.right) / 3;
        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            for (int i = 0; i < lineCount; i++) {
                // Each line restarts at the indent; the layout's marginLeft is not applied.
                left = quoteLeft;
                if (i == 0) {
                    top -= metrics.top;
                } else {
                    // Later lines advance by subtitleLineSpacing times the font box height.
                    top += subtitleLineSpacing * textHeight;
                }

                line = subtitleLine.getSegment(i);
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    element = subtitleLine.getElement(line.startIndex + j);
                    if (element.isTextType() && element.width != 0) {
                        canvas.drawText(String.valueOf(element.character), left, top, textPaint);
                        left += element.width;
                        left += element.baseline;
                        if (element.wrapAfter) {
                            canvas.drawText("-", left, top, textPaint);
                        }
                    }
                }
            }

            top += metrics.bottom;
        }

        bottom = Math.max(bitmapRect.bottom, top);

        return bottom;
    }

    /**
     * Draws the date block 30 dp below top when it has lines, then hands the resulting y to
     * drawNoteLines and returns its result. With no lines, the margin is skipped.
     */
    @Override
    public float drawDescription(Canvas canvas, float left, float top) {
        TextElement element;
        TextLine line;

        int lineCount;
        int fontSize;
        int fontColor;

        Rect rect = getPadding();

        int marginTop = dpToPx(30);

        lineCount = dateLine.getSegmentCount();
        fontSize = getSummaryTextSize();
        fontColor = getTitleColor();

        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            // The top margin only applies when there is text to draw.
            float textTop = top + marginTop;
            for (int i = 0; i < lineCount; i++) {
                float textLeft = rect.left;
                if (i == 0) {
                    textTop -= metrics.top;
                } else {
                    textTop += dateLineSpacing * textHeight;
                }

                line = dateLine.getSegment(i);
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    element = dateLine.getElement(line.startIndex + j);
                    if (element.isTextType() && element.width != 0) {
                        canvas.drawText(String.valueOf(element.character), textLeft, textTop, textPaint);
                        textLeft += element.width;
                        textLeft += element.baseline;
                        if (element.wrapAfter) {
                            canvas.drawText("-", textLeft, textTop, textPaint);
                        }
                    } else if (element.hasSupplementaryCodePoint()) {
                        // Supplementary code points are drawn by drawTextAt at the ascent above
                        // the baseline. The pen then moves by the returned width plus the
                        // element's baseline value.
                        textLeft += drawTextAt(canvas, element.codePoint, textLeft, textTop + metrics.ascent);
                        textLeft += element.baseline;
                    }
                }
            }

            top = textTop + metrics.bottom;
        }

        return drawNoteLines(canvas, left, top);
    }

    @Override
    public void drawSeparator(Canvas canvas, float left, float top) {

    }

    @Override
    public float drawFooter(Canvas canvas, float left, float top) {
        return super.drawFooter(canvas, left, top);
    }

    /**
     * Builds a 12 sp label chip with 5 dp horizontal and 2 dp vertical padding, using this
     * template's label colour and background resources.
     */
    @Override
    protected View createLabelView(String labelText) {
        TextView textView = new TextView(context);
        textView.setText(labelText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        int paddingHorizontal = BookUtils.dpToPx(context, 5);
        int paddingVertical = BookUtils.dpToPx(context, 2);
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        textView.setTextColor(getColorRes(R.color.note_editor_label_item_text_color_4));
        textView.setBackgroundResource(R.drawable.template_note_label_4);
        return textView;
    }
}
